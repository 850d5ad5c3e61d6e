/*
 * Registers keys configs for four UIIDs, each built once at object initialization. getKeysConfig
 * returns null for any other UIID, including 7003, 7034, 7051 and 7055.
 */
package com.galrenex.zigbee.device.from_home_api

/**
 * @Description: 每个UIID对应的子设备配置
 */
object UIIDKeysConfig {

    private val _keysConfigMap = mapOf(
        7017 to UIID7017KeysConfig(),
        7047 to UIID7047KeysConfig(),
        7048 to UIID7048KeysConfig(),
        7054 to UIID7054KeysConfig(),
    )

    fun getKeysConfig(uiid: Int): ISubDeviceKeysConfig? = _keysConfigMap[uiid]

    fun getKeysConfigMap(): Map<Int, ISubDeviceKeysConfig> = _keysConfigMap
}
