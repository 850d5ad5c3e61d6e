/*
 * Flags isSupportSingleSwitchMode from the supportedFeatures map in the first switchMode
 * capability's settings. The key is written only when the flag is present and true.
 */
package com.galrenex.zigbee.device.settings2feature_support.transformers

import com.galrenex.common.log.Logger
import com.galrenex.common.service_manager.DeviceInfoMsgCapabilities
import com.galrenex.common.service_manager.SubDevice
import com.galrenex.zigbee.config.CapabilityMap
import com.galrenex.zigbee.device.settings2feature_support.IFeatureSupportTransformer
import com.galrenex.zigbee.safeGetSettingsPropertyValue

class UIID7034Transformers : IFeatureSupportTransformer {

    companion object {
        private const val TAG = "UIID7034Transformers"
    }

    override fun transform(
        subDevice: SubDevice,
        capabilities: List<DeviceInfoMsgCapabilities>,
        websocketParams: MutableMap<String, Any?>,
    ) {
        val switchModeSettings = capabilities.firstOrNull { it.capability == CapabilityMap.switchMode.name }?.settings
        if (switchModeSettings == null) {
            Logger.w(TAG, "SwitchMode settings 为 null！")
            return
        }

        val supportedFeatures = switchModeSettings.safeGetSettingsPropertyValue("supportedFeatures")
        // A non-map supportedFeatures or a missing entry yields null, which is logged below and
        // writes nothing.
        val singleSwitchMode = (supportedFeatures as? Map<*, *>)?.get("singleSwitchMode")
        val devId = subDevice.deviceid
        Logger.d(TAG, "子设备 $devId singleSwitchMode=$singleSwitchMode")
        // Only a Boolean true matches. A string "true", false or null leaves the key absent, so it
        // is never reported as false.
        if (singleSwitchMode == true) {
            websocketParams["isSupportSingleSwitchMode"] = singleSwitchMode
        }
    }
}
