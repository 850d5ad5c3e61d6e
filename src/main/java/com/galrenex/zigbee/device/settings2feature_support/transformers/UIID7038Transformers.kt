/*
 * Writes isSupportBindMultiTempOrigin on every call from the firmware version.
 */
package com.galrenex.zigbee.device.settings2feature_support.transformers

import com.galrenex.common.service_manager.DeviceInfoMsgCapabilities
import com.galrenex.common.service_manager.SubDevice
import com.galrenex.common.utils.VersionUtils
import com.galrenex.zigbee.device.settings2feature_support.IFeatureSupportTransformer

/**
 * 分动：是否支持绑定多温模式and原色优先
 * 当前支持绑定多温模式的最低版本号为：1.0.5，这不是 capabilities 信息，
 * 要看设备的实际版本信息。
 */
class UIID7038Transformers : IFeatureSupportTransformer {

    override fun transform(
        subDevice: SubDevice,
        capabilities: List<DeviceInfoMsgCapabilities>,
        websocketParams: MutableMap<String, Any?>,
    ) {
        // The capabilities argument is ignored, so the flag changes only when
        // rawMessage.firmwareVersion changes.
        val summary = subDevice.rawMessage

        // 如果当前设备版本高于等于 1.0.5,则开启
        websocketParams["isSupportBindMultiTempOrigin"] = VersionUtils.compareVersionStr(summary.firmwareVersion, "1.0.5") >= 0
    }
}
