/*
 * Gives UIID 7015 one forbid key, "type", for every device.
 */
package com.galrenex.websocket.config.forbid_status_process

/**
 * uiid 7015 判断是否为禁止状态处理的数据，判断 key
 */
class UIID7015KeysConfig : IForbidStatusProcessConfig {

    override fun getForbidParamsKeys(deviceId: String): MutableList<String> {
        // Builds a new list on each call.
        return mutableListOf(
            "type"
        )
    }
}
