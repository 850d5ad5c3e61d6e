/*
 * Flags isSupportLongPress from the supportedCapabilities list inside the first external
 * capability's settings. Each failed step logs and returns, leaving the key absent.
 */
package com.galrenex.zigbee.device.settings2feature_support.transformers

import com.galrenex.common.log.Logger
import com.galrenex.common.service_manager.DeviceInfoMsgCapabilities
import com.galrenex.common.service_manager.SubDevice
import com.galrenex.zigbee.config.CapabilityMap
import com.galrenex.zigbee.device.settings2feature_support.IFeatureSupportTransformer
import com.galrenex.zigbee.safeGetSettingsPropertyValues

class UIID7010Transformers : IFeatureSupportTransformer {

    companion object {
        private const val TAG = "UIID7010Transformers"
    }

    override fun transform(
        subDevice: SubDevice,
        capabilities: List<DeviceInfoMsgCapabilities>,
        websocketParams: MutableMap<String, Any?>,
    ) {
        val externalSettings = capabilities.firstOrNull { it.capability == CapabilityMap.external.name }?.settings
        if (externalSettings == null) {
            Logger.w(TAG, "External settings 为 null！")
            return
        }

        // Any non-list value, including a missing property, ends the check here.
        val supportedCapabilities = externalSettings.safeGetSettingsPropertyValues("supportedCapabilities")
        if (supportedCapabilities !is List<*>) {
            Logger.w(TAG, "supportedCapabilities 非 List！")
            return
        }

        val expectedCapabilities = listOf("doublePress", "longPress")
        val devId = subDevice.deviceid
        // Both names must be present. For example, ["doublePress"] alone fails and
        // ["longPress","doublePress","x"] passes. Order and extra entries do not matter.
        if (!expectedCapabilities.all { it in supportedCapabilities }) {
            Logger.d(TAG, "设备 $devId 不支持 isSupportLongPress")
            return
        }
        Logger.d(TAG, "设备 $devId 支持 isSupportLongPress ")
        websocketParams["isSupportLongPress"] = true

    }

}
