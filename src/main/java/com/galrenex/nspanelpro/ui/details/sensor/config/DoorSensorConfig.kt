package com.galrenex.nspanelpro.ui.details.sensor.config

import android.util.Log
import com.galrenex.common.protocol.api.Histories
import com.google.gson.Gson

/**
 * Contact sensor configuration
 * Keeps lock state reports and triggered tamper reports
 */
object DoorSensorConfig : DeviceHistoryFilterConfig {

    override fun filterHistories(histories: List<Histories>): List<Histories> {
        Log.d(DeviceHistoryFilterConfig.TAG, "过滤门窗传感器的电量上报状态")
        return histories.filter { history ->
            try {
                // A new parser is built for every record; any parse failure falls into the catch
                // below and drops the record.
                val gson = Gson()
                val jsonObject =
                    gson.fromJson(history.request, Map::class.java) as? Map<String, Any?>
                // When the request has no "params" map, innerParams is null and every check below
                // is false, so the record is dropped.
                val innerParams = jsonObject?.get("params") as? Map<String, Any?>

                // 1. Anti-tamper reports indicating split open state
                // {"lock":0,"split":1}
                val hasSplit = innerParams?.containsKey("split") == true
                // Gson parses JSON numbers as Double, so the value goes through Number.toInt()
                // rather than comparing against an Int directly.
                val isSplitEnabled = (innerParams?.get("split") as? Number)?.toInt() == 1
                Log.d("DeviceHistoryFilterConfig", "过滤的防拆数据 hasSplit:$hasSplit  isSplitEnabled:$isSplitEnabled  innerParams:$innerParams")

                // 2. Door open/close state reports
                // {"lock":0} or {"lock":1}
                val hasLockStatus = innerParams?.containsKey("lock") == true
                
                // Keep: lock state reports and triggered tamper reports
                hasLockStatus || (hasSplit && isSplitEnabled)
            } catch (e: Exception) {
                // Records that cannot be parsed are hidden rather than shown with a guessed state.
                false
            }
        }
    }
}
