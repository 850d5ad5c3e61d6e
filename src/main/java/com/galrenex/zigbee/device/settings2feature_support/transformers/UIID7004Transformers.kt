/*
 * Flags isSupportSwitchMode when any capability is named switchMode. When none is, the key is left
 * out rather than set to false.
 */
package com.galrenex.zigbee.device.settings2feature_support.transformers

import com.galrenex.common.log.Logger
import com.galrenex.common.service_manager.DeviceInfoMsgCapabilities
import com.galrenex.common.service_manager.SubDevice
import com.galrenex.zigbee.config.CapabilityMap
import com.galrenex.zigbee.device.settings2feature_support.IFeatureSupportTransformer

class UIID7004Transformers : IFeatureSupportTransformer {
    companion object {
        private const val TAG = "UIID7004Transformers"
    }

    override fun transform(
        subDevice: SubDevice,
        capabilities: List<DeviceInfoMsgCapabilities>,
        websocketParams: MutableMap<String, Any?>,
    ) {
        val devId = subDevice.deviceid
        // The return on the first match writes the flag once, however many switchMode entries
        // appear.
        for (capability in capabilities) {
            if (capability.capability == CapabilityMap.switchMode.name) {
                Logger.d(TAG, "设备 $devId 支持 isSupportSwitchMode")
                websocketParams["isSupportSwitchMode"] = true
                return
            }
        }
        // Reached only when no capability matched, with websocketParams untouched.
        Logger.d(TAG, "设备 $devId 不支持 isSupportSwitchMode")
    }
}
