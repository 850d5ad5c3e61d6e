/*
 * Keeps only history entries whose parsed request has a params map containing a smoke or
 * smokeAlarm key, whatever the value; entries without params or with unparsable JSON are dropped.
 */
package com.galrenex.nspanelpro.ui.details.sensor.config

import android.util.Log
import com.galrenex.common.protocol.api.Histories
import com.google.gson.Gson

// 烟雾传感器配置
object SmokeAlarmSensorConfig : DeviceHistoryFilterConfig {
    override fun filterHistories(histories: List<Histories>): List<Histories> {
        return histories.filter { history ->
            try {
                val request = Gson().fromJson(
                    history.request,
                    Map::class.java
                )
                val params = request?.get("params") as? Map<*, *>
                // Logs every entry's params, printing null when params is missing or not a map.
                Log.d("SmokeAlarmSensorConfig", params.toString())
                // 保留包含smoke或smokeAlarm字段的数据
                params?.containsKey("smoke") == true || params?.containsKey("smokeAlarm") == true
            } catch (e: Exception) {
                false
            }
        }
    }
}
