/*
 * Names lastWorkMode as the only params key to retain for UIID 7017.
 */
package com.galrenex.zigbee.device.from_home_api

class UIID7017KeysConfig : ISubDeviceKeysConfig {
    override fun getRetainedParamsKeys(): List<String> = listOf("lastWorkMode")
}
