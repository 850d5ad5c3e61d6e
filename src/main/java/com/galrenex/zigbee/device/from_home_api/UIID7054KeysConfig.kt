/*
 * Lists eleven params keys to retain, including isSupportSwitchControl and isSupportMonitor, the
 * same names that UIID7054FeatureConfig produces.
 */
package com.galrenex.zigbee.device.from_home_api

open class UIID7054KeysConfig : ISubDeviceKeysConfig {
    override fun getRetainedParamsKeys(): List<String> = listOf(
        "tariff",
        "maintenanceTimeInfo",
        "dayKwh",
        "monthKwh",
        "power",
        "nextAction",
        "costMonth",
        "costDay",
        "localKeyPass",
        "isSupportSwitchControl",
        "isSupportMonitor",
    )
}
