/*
 * Pushes temperature and humidity readings under HUMITURE_SOURCE_NOTIFY. Without a sessionId it
 * sends the caller's reading. With one, it reads the configured source device's
 * HomeHumitureFunction flow. buildHumitureData drops placeholder or unparsable values, and any
 * failure is logged under TAG instead of thrown.
 */
package com.galrenex.localweb.web.modules.sys.notifier

import com.galrenex.common.log.Logger
import com.galrenex.common.model.Humiture
import com.galrenex.common.protocol.functions.HomeHumitureFunction
import com.galrenex.common.repository.DeviceInfoRepository
import com.galrenex.common.repository.DeviceRepository
import com.galrenex.common.setting_config.UIIDCommonConfig
import com.galrenex.localweb.LocalWebModule
import com.galrenex.localweb.web.WsSessionManager
import com.galrenex.localweb.web.modules.sys.SysActions
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

private const val TAG = "SysModule"

/**
 * 推送温湿度数据源数据
 * 未指定 sessionId 时直接广播传入的 humiture，否则读取数据源设备的当前温湿度发给该会话
 */
suspend fun humitureSourceNotify(sessionId: String? = null, humiture: Humiture? = null) {
    try {
        if (sessionId == null) {
            WsSessionManager.notify(
                SysActions.HUMITURE_SOURCE_NOTIFY,
                buildHumitureData(humiture)
            )
            return
        }
        // 获取温湿度数据源设备ID,数据源设备必须支持Humiture功能点
        val deviceId = DeviceInfoRepository.getDeviceInfoParam(
            "humitureSourceDeviceid",
            object : TypeToken<String>() {}.type,
            ""
        )
        val deviceInfo =
            DeviceRepository.getInstance(LocalWebModule.requireContext()).getDeviceById(deviceId)
        // If the device is missing or its protocol is not a HomeHumitureFunction, the chain yields
        // null and the session receives an empty JSON object.
        val homeHumitureFunction =
            deviceInfo?.let { UIIDCommonConfig.createProtocol(it.uiId) as? HomeHumitureFunction }
        val newHumiture = deviceInfo?.deviceId?.let { id ->
            homeHumitureFunction?.getHumitureFlow(id)?.firstOrNull()
        }

        WsSessionManager.notify(
            SysActions.HUMITURE_SOURCE_NOTIFY,
            buildHumitureData(newHumiture),
            sessionId = sessionId
        )
    } catch (e: Exception) {
        Logger.e(TAG, "$TAG Fail: $e")
    }
}

/**
 * 从 Humiture 对象构建 JsonObject
 */
private fun buildHumitureData(humiture: Humiture?): JsonObject {
    return buildJsonObject {
        // Each key is added only when its value parses, so missing readings are left out instead
        // of being sent as null.
        humiture?.temperatureC.toHumitureFloat()?.let { put("temperature", it) }
        humiture?.temperatureF.toHumitureFloat()?.let { put("temperatureF", it) }
        humiture?.humidity.toHumitureFloat()?.let { put("humidity", it) }
    }
}

fun String?.toHumitureFloat(): Float? {
    // Any "--" in the text, such as "--.-", counts as no reading.
    return if (this == null || this.contains("--")) {
        null
    } else {
        // The first signed decimal in the text wins, so "23.5°C" gives 23.5 and "-4%" gives -4.0.
        // Text with no digits gives null.
        Regex("-?\\d+(\\.\\d+)?").find(this)?.value?.toFloatOrNull()
    }
}
