/*
 * Reports an illuminance sensor's reading and unit, both as one-time snapshots from device status
 * and as flows, and builds card maps with "illumination", "illuminationUnit" and "type" keys from
 * them. Scene range checks are forwarded to one shared SceneRangeValueDelegate.
 * getCardInitShowInfo reads the snapshots, while getCardShowInfo combines the two flows. Hourly
 * history is fetched over HttpClient, and any failure comes back as null.
 */
package com.galrenex.common.protocol.uiids

import android.content.Context
import android.util.Log
import com.galrenex.common.http.HttpClient
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.protocol.api.GetDeviceUsageDataRequest
import com.galrenex.common.protocol.delegate.SceneRangeValueDelegate
import com.galrenex.common.protocol.functions.ChartHistoryFunction
import com.galrenex.common.protocol.functions.HistoryType
import com.galrenex.common.protocol.functions.IHistoryResponse
import com.galrenex.common.protocol.functions.InfoShowCardFunction
import com.galrenex.common.protocol.functions.SceneRangeValueFunction
import com.galrenex.common.protocol.functions.SensorIlluminationFunction
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map

/**
 * 7041 设备协议
 * 光照传感器
 */
class UIID7041Protocol :
    BaseProtocol(),
    SensorIlluminationFunction,
    InfoShowCardFunction,
    ChartHistoryFunction,
    SceneRangeValueFunction {

    /**
     * The four scene methods below forward to this single instance, so any state it keeps, such as
     * recorded condition status, is shared by every key handled through this protocol object.
     */
    val sceneDelegate = SceneRangeValueDelegate()
    override fun recordLastConditionStatus(key: String, status: Boolean) {
        sceneDelegate.recordLastConditionStatus(key, status)
    }

    /**
     * Both the previous and the new status maps are passed through unchanged, and the old one may
     * be null.
     */
    override fun isInRange(key: String, value: Any, oldDeviceStatus: Map<String, Any?>?, newDeviceStatus: Map<String, Any?>): Boolean {
        return sceneDelegate.isInRange(key, value, oldDeviceStatus, newDeviceStatus)
    }

    override fun isInRangeAndCrossValues(relatedId: String, inRange: Boolean): Boolean {
        return sceneDelegate.isInRangeAndCrossValues(relatedId, inRange)
    }

    override fun paramsKeyTransform(key: String): String {
        return sceneDelegate.paramsKeyTransform(key)
    }

    // 始终按在线状态读取当前值
    override fun getIllumination(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String,
    ): Float? = (getDeviceStatusProperty(
        DeviceStatusManager.OnlineStatus.Online,
        thingID,
        ILLUMINATION_KEY,
    ) as? Number)?.toFloat()

    /**
     * Unlike the reading, the unit never comes back null: a missing or non-String property yields
     * DEFAULT_ILLUMINATION_UNIT.
     */
    override fun getIlluminationUnit(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String,
    ): String = getDeviceStatusProperty(
        DeviceStatusManager.OnlineStatus.Online,
        thingID,
        ILLUMINATION_UNIT_KEY,
    ) as? String ?: DEFAULT_ILLUMINATION_UNIT

    /**
     * Unlike the snapshot getters, this passes the caller's onlineStatus through. It returns null
     * when no property flow exists, and an emission that is not a Number becomes a null reading.
     */
    override fun getIlluminationFlow(onlineStatus: DeviceStatusManager.OnlineStatus, thingID: String): Flow<Float?>? {
        return getPropertyFlow(onlineStatus, thingID, ILLUMINATION_KEY)?.map { (it as? Number)?.toFloat() }
    }

    override fun getIlluminationUnitFlow(onlineStatus: DeviceStatusManager.OnlineStatus, thingID: String): Flow<String> {
        // When no property flow exists, this falls back to a one-value flow of the default unit,
        // so the result is never null.
        return getPropertyFlow(onlineStatus, thingID, ILLUMINATION_UNIT_KEY)?.map { it as? String ?: DEFAULT_ILLUMINATION_UNIT }
            ?: flowOf(DEFAULT_ILLUMINATION_UNIT)
    }

    /**
     * The reading is formatted by truncation, so 123.7 becomes "123", and a null reading becomes
     * "--".
     */
    override fun getCardInitShowInfo(thingID: String): Map<String, Any> {
        val illumination = getIllumination(DeviceStatusManager.OnlineStatus.Online, thingID)
        val unit = getIlluminationUnit(DeviceStatusManager.OnlineStatus.Online, thingID)
        return mapOf(
            "illumination" to formatIllumination(illumination),
            "illuminationUnit" to unit,
            "type" to "Illumination",
        )
    }

    override suspend fun getCardShowInfo(
        context: Context,
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String,
    ): Flow<Map<String, Any>>? {
        // Only a missing illumination flow makes the whole card flow null, because the unit flow
        // always exists.
        val illuminationFlow = getIlluminationFlow(onlineStatus, thingID) ?: return null
        val unitFlow: Flow<String> = getIlluminationUnitFlow(onlineStatus, thingID)
        // combine emits nothing until both flows have produced a value, then emits again whenever
        // either one changes.
        return combine(illuminationFlow, unitFlow) { illumination, unit ->
            mapOf<String, Any>(
                "illumination" to formatIllumination(illumination),
                "illuminationUnit" to unit,
                "type" to "Illumination",
            )
        }
    }

    /**
     * The list holds ILLUMINANCE alone for any deviceId.
     */
    override fun getSupportedHistoryTypes(deviceId: String): List<HistoryType> = listOf(HistoryType.ILLUMINANCE)
    override suspend fun getHistoryData(context: Context, deviceId: String): IHistoryResponse? {
        // Any failure (no result or a nonzero code) is caught below and turns into null, so
        // callers never see an exception from here.
        return try {
            // Requests hourly-granularity data only.
            val request = GetDeviceUsageDataRequest(context, deviceId, InfoShowCardFunction.ChartDataType.HOURLY.value)
            val httpClient = HttpClient.getInstance()
            val result = httpClient.execute(request)

            Log.d(TAG, "获取光照传感器历史图表结果: $result")

            val response = result.getOrNull()
                ?: throw IllegalStateException("result 为 null")
            check(response.code == 0) { "response: $response" }
            Log.d(TAG, "illumination hourly = ${response.illuminationInfo?.hourly}")
            // The successful response object is returned directly as the history result.
            response
        } catch (e: Exception) {
            Log.e(TAG, "获取光照传感器历史图表失败: ", e)
            null
        }
    }

    /**
     * 格式化光照度数值
     */
    fun formatIllumination(value: Any?): String = if (value is Number) value.toInt().toString() else "--"

    /**
     * These keys are used for both snapshot and flow lookups, so renaming one changes both paths.
     */
    companion object {
        private const val TAG = "UIID7041Protocol"

        // 状态相关常量
        private const val ILLUMINATION_KEY = "illumination"
        private const val ILLUMINATION_UNIT_KEY = "illuminationUnit"
        private const val DEFAULT_ILLUMINATION_UNIT = ""
    }
}
