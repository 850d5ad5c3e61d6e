/*
 * Narrows a motion sensor's history to reports whose request JSON has params.motion equal to 1,
 * dropping no-motion reports and any record whose request fails to parse.
 */
package com.galrenex.nspanelpro.ui.details.sensor.config

import android.util.Log
import com.galrenex.common.protocol.api.Histories
import com.google.gson.Gson

/**
 * Motion sensor configuration.
 * Only keeps device reports with motion detected
 */
object MotionSensorConfig : DeviceHistoryFilterConfig {

    override fun filterHistories(histories: List<Histories>): List<Histories> {
        Log.d(DeviceHistoryFilterConfig.TAG, "过滤移动传感器的无人状态 $histories")
        return histories.filter { history ->
            try {
                val gson = Gson()
                val jsonObject = gson.fromJson(history.request, Map::class.java) as? Map<String, Any?> // 解析请求数据
                val innerParams = jsonObject?.get("params") as? Map<String, Any?> // 获取内部参数
                // toInt truncates, so a Gson-parsed 1.0 passes; a missing motion key or a
                // non-number gives null, which is not 1.
                val isMotion = (innerParams?.get("motion") as? Number)?.toInt() == 1 // 判断是否有移动检测
                isMotion
            } catch (e: Exception) {
                // 解析错误时过滤掉该记录
                false
            }
        }
    }
}
