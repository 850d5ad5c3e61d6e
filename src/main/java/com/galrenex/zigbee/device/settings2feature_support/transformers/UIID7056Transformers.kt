/*
 * Sets isSupportNewAlarm from the firmware version alone: true when VersionUtils.compareVersionStr
 * against "1.1.9" returns zero or more. Capabilities are ignored, and the key is always written,
 * false below that threshold.
 */
package com.galrenex.zigbee.device.settings2feature_support.transformers

import com.galrenex.common.service_manager.DeviceInfoMsgCapabilities
import com.galrenex.common.service_manager.SubDevice
import com.galrenex.common.utils.VersionUtils
import com.galrenex.zigbee.device.settings2feature_support.IFeatureSupportTransformer

class UIID7056Transformers : IFeatureSupportTransformer {

    override fun transform(
        subDevice: SubDevice,
        capabilities: List<DeviceInfoMsgCapabilities>,
        websocketParams: MutableMap<String, Any?>
    ) {
        val firmwareVersion = subDevice.rawMessage.firmwareVersion
        val isGreaterThan119 = VersionUtils.compareVersionStr(firmwareVersion, "1.1.9") >= 0
        websocketParams["isSupportNewAlarm"] = isGreaterThan119
    }

}
