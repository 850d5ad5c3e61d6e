/*
 * Keeps only history entries whose request params carry smoke equal to 1 after truncation to Int,
 * so 1.0 passes, while 0, a missing or non-numeric smoke, missing params and unparsable JSON are
 * dropped.
 */
package com.galrenex.nspanelpro.ui.details.sensor.config

import android.util.Log
import com.galrenex.common.protocol.api.Histories
import com.google.gson.Gson

// 烟雾传感器配置
object SmokeSensorConfig : DeviceHistoryFilterConfig {
    override fun filterHistories(histories: List<Histories>): List<Histories> {
        Log.d("DeviceHistoryFilterConfig", "过滤掉没有烟雾状态的数据")
        return histories.filter { history ->
            try {
                val request = Gson().fromJson(
                    history.request,
                    Map::class.java
                )

                val params = request?.get("params") as? Map<*, *>
                (params?.get("smoke") as? Number)?.toInt()?.equals(1) ?: false
            } catch (e: Exception) {
                false
            }
        }
    }
}
