/*
 * Contract for per-uiid transformers that turn capabilities into feature-support flags.
 */
package com.galrenex.zigbee.device.settings2feature_support

import com.galrenex.common.service_manager.DeviceInfoMsgCapabilities
import com.galrenex.common.service_manager.SubDevice

/**
 * 真实功能支持的 Capabilities
 */
interface IFeatureSupportTransformer {
    /**
     * Results are written into websocketParams rather than returned. A key left unset is absent
     * from the compared and reported map.
     */
    fun transform(
        subDevice: SubDevice,
        capabilities: List<DeviceInfoMsgCapabilities>,
        websocketParams: MutableMap<String, Any?>,
    )
}
