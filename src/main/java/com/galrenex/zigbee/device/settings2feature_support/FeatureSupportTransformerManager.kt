/*
 * Derives feature-support flags from a sub-device's capabilities and reports them only when they
 * change. The transformer chosen by uiid fills a fresh map, which is compared with the per-device
 * cache. On a difference or a first report, the map goes to DeviceStatusManager and then to the
 * websocket service, and the cache is written only after a successful send.
 */
package com.galrenex.zigbee.device.settings2feature_support

import com.galrenex.common.log.Logger
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.service_manager.DeviceInfoMsgCapabilities
import com.galrenex.common.service_manager.IWebSocketService
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.common.service_manager.SubDevice
import com.galrenex.zigbee.device.settings2feature_support.transformers.UIIDTransformerConfig

/**
 * 真实功能支持的 Capabilities 转化器管理类
 */
object FeatureSupportTransformerManager {
    private const val TAG = "FeatureSupportTransformerManager"

    /**
     * Last successfully reported map per deviceid. A device with no entry compares as null, so its
     * first check always reports, even an empty map.
     */
    private val _featureSupportCache = mutableMapOf<String, Map<String, Any?>>()

    suspend fun checkSettingsFeatureSupportChange(
        subDevice: SubDevice,
        capabilities: List<DeviceInfoMsgCapabilities> = subDevice.rawMessage.capabilities,
        firstReport: Boolean = false,
    ) {
        val websocketParams = mutableMapOf<String, Any?>()
        val uiid = subDevice.uiid
        try {
            // A uiid with no transformer is skipped: nothing is logged, reported or cached.
            val transformer = UIIDTransformerConfig.getFeatureSupportTransformer(uiid) ?: return
            // 设备转换
            transformer.transform(subDevice, capabilities, websocketParams)

            Logger.i(TAG, "${subDevice.deviceid} 转换后的数据： $websocketParams, 缓存数据： ${_featureSupportCache[subDevice.deviceid]} 是否第一次上报： $firstReport")

            // Maps compare by content, so {isSupportStepper=false} matching a cached
            // {isSupportStepper=false} skips the report. firstReport sends it anyway.
            if (_featureSupportCache[subDevice.deviceid] == websocketParams && !firstReport) return
            DeviceStatusManager.updateStatusProperties(subDevice.deviceid, websocketParams)
            reportFeatureSupport(subDevice.deviceid, websocketParams)
        } catch (e: Exception) {
            Logger.e(TAG, "转换出错了")
        }
    }

    /**
     * After removal, the device's next check reports again even if its flags are unchanged.
     */
    fun removeCacheByDeviceId(deviceId: String) {
        _featureSupportCache.remove(deviceId)
    }

    private suspend fun reportFeatureSupport(deviceId: String, params: Map<String, Any?>) {
        val ret = ServiceManager.webSocketService?.reportDeviceMessage(
            deviceId,
            IWebSocketService.ReportType.Update,
            params
        )
        // The cache is updated only when the reply's error entry equals 0. A null service or reply
        // leaves the old entry, so the next check sends again.
        if (ret?.get("error") == 0) {
            _featureSupportCache[deviceId] = params
        }
    }

}
