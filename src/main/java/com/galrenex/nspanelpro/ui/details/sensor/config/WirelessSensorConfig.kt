/*
 * Keeps only history entries whose parsed request has a params map containing a key field,
 * regardless of its value; entries without params, without key, or whose JSON fails to parse are
 * dropped.
 */
package com.galrenex.nspanelpro.ui.details.sensor.config

import android.util.Log
import com.galrenex.common.protocol.api.Histories
import com.google.gson.Gson

/*
    wireless sensor  action
 */
object WirelessSensorConfig : DeviceHistoryFilterConfig {
    override fun filterHistories(histories: List<Histories>): List<Histories> {
        Log.d("DeviceHistoryFilterConfig", "过滤无线传感器电池状态")
        return histories.filter { history ->
            try {
                val request = Gson().fromJson(
                    history.request,
                    Map::class.java
                )

                val params = request?.get("params") as? Map<*, *>

                params?.containsKey("key") ?: false
            } catch (e: Exception) {
                false
            }
        }
    }
}
