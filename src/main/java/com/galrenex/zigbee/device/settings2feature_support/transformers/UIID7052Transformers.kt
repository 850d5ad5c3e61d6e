/*
 * Sets isSupportComfortIndex from the sub-device's firmware version: true when
 * VersionUtils.compareVersionStr against "1.0.7" returns zero or more. The capability list is not
 * consulted, and the flag is written on every call.
 */
package com.galrenex.zigbee.device.settings2feature_support.transformers

import com.galrenex.common.service_manager.DeviceInfoMsgCapabilities
import com.galrenex.common.service_manager.SubDevice
import com.galrenex.common.utils.VersionUtils
import com.galrenex.zigbee.device.settings2feature_support.IFeatureSupportTransformer

class UIID7052Transformers: IFeatureSupportTransformer {

    override fun transform(
        subDevice: SubDevice,
        capabilities: List<DeviceInfoMsgCapabilities>,
        websocketParams: MutableMap<String, Any?>
    ) {
        val firmwareVersion = subDevice.rawMessage.firmwareVersion
        val isSupportComfortIndex = VersionUtils.compareVersionStr(firmwareVersion, "1.0.7") >= 0
        websocketParams["isSupportComfortIndex"] = isSupportComfortIndex
    }

}
