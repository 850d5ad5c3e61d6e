/*
 * Keeps only history entries whose request params report water equal to 1 after truncation to Int,
 * so 1.0 passes; water 0, no water key, non-numeric water, no params or unparsable JSON drop the
 * entry.
 */
package com.galrenex.nspanelpro.ui.details.sensor.config

import android.util.Log
import com.galrenex.common.protocol.api.Histories
import com.google.gson.Gson

object WaterSensorConfig : DeviceHistoryFilterConfig {
    override fun filterHistories(histories: List<Histories>): List<Histories> {
        Log.d("DeviceHistoryFilterConfig", "过滤水浸传感器的无水状态")
        return histories.filter { history ->
            try {
                val request = Gson().fromJson(
                    history.request,
                    Map::class.java
                )

                val params = request?.get("params") as? Map<*, *>
                (params?.get("water") as? Number)?.toInt()?.equals(1) ?: false
            } catch (e: Exception) {
                false
            }
        }
    }
}
