/*
 * Narrows a device's history list to today's entries: each request JSON is parsed with Gson into a
 * map, params.actionTime is read as epoch milliseconds, and it and the current time are compared
 * as yyyy-MM-dd strings.
 */
package com.galrenex.nspanelpro.ui.details.sensor.config

import com.galrenex.common.protocol.api.Histories
import com.google.gson.Gson
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object MultiChannelDeviceFilterConfig : DeviceHistoryFilterConfig {
    override fun filterHistories(histories: List<Histories>): List<Histories> {
        // Keeps only entries whose request holds a numeric params.actionTime that falls on
        // the current local calendar day.
        return histories.filter { history ->
            try {
                val params = Gson().fromJson(
                    history.request,
                    Map::class.java
                )
                val actionTime = (params?.get("params") as? Map<*, *>)?.get("actionTime")
                
                // 检查是否是今天的数据
                if (actionTime is Number) {
                    val historyDate = Date(actionTime.toLong())
                    val today = Date()
                    val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                    // Formatting uses the default time zone, so an entry from 23:59 yesterday
                    // fails even though it is under a day old.
                    dateFormat.format(historyDate) == dateFormat.format(today)
                } else {
                    false
                }
            } catch (e: Exception) {
                // Bad JSON drops only that entry.
                false
            }
        }
    }
}
