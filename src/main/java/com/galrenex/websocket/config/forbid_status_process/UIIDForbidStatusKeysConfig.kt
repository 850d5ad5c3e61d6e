/*
 * Maps UIIDs to forbid-key configs and decides whether a push message's parameters consist only of
 * those keys.
 */
package com.galrenex.websocket.config.forbid_status_process

import com.galrenex.common.db.entity.DeviceEntity

object UIIDForbidStatusKeysConfig {

    private val _keysConfigMap = mapOf<Int, IForbidStatusProcessConfig>(
        7047 to UIID7047KeysConfig(),
        7048 to UIID7048KeysConfig(),
        7015 to UIID7015KeysConfig()
    )

    fun getKeysConfig(uiid: Int): IForbidStatusProcessConfig? {
        return _keysConfigMap[uiid]
    }

    val keysConfigMap: Map<Int, IForbidStatusProcessConfig>
        get() = _keysConfigMap

    /**
     * 判断 push 消息是否需要阻止状态处理，当复合 uiid 配置的 key 全部匹配上时，返回 true
     */
    fun isForbidStatusProcessRequirest(device: DeviceEntity, websocketParams: Map<String, Any?>): Boolean {
        // Returns true only when the UIID has a config, the parameters are non-empty, and every
        // parameter key is in the list. For example, with UIID 7015, {type} gives true but {type,
        // switch} gives false.
        val config = getKeysConfig(device.uiId)
        val keys = config?.getForbidParamsKeys(device.deviceId) ?: return false
        if (websocketParams.keys.isEmpty()) return false
        for (key in websocketParams.keys) {
            if (!keys.contains(key)) return false
        }
        return true
    }
}
