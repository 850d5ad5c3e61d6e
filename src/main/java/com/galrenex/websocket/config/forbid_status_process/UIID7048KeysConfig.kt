/*
 * Gives UIID 7048 its forbid keys: always tempUnit, plus volumeUnit when the 7048 protocol's
 * isImperialGal returns false for the given deviceId.
 */
package com.galrenex.websocket.config.forbid_status_process

import com.galrenex.common.protocol.uiids.UIID7048Protocol
import com.galrenex.common.setting_config.UIIDCommonConfig

/**
 * uiid 7048 判断是否为禁止状态处理的数据，判断 key
 */
class UIID7048KeysConfig : IForbidStatusProcessConfig {

    override fun getForbidParamsKeys(deviceId: String): MutableList<String> {
        return mutableListOf(
            "tempUnit",
        ).apply {
            // The protocol is fetched and the device checked on every call, so the key list is
            // rebuilt per call.
            val uiidProtocol = UIIDCommonConfig.createProtocol(7048) as UIID7048Protocol
            if (!uiidProtocol.isImperialGal(deviceId)) {
                add("volumeUnit")
            }
        }
    }
}
