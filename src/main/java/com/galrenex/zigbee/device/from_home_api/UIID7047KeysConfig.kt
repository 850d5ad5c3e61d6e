/*
 * Lists twenty params keys to retain, including the _0 record keys and schedule_00 through
 * schedule_05. The class is open so that UIID7048KeysConfig can extend this list.
 */
package com.galrenex.zigbee.device.from_home_api

open class UIID7047KeysConfig : ISubDeviceKeysConfig {

    override fun getRetainedParamsKeys(): List<String> = listOf(
        "controlMode",
        "currentRecord_0",
        "manualRainDelayTime",
        "lastRecord_0",
        "delayEndtime",
        "delayReason",
        "volumeUnit",
        "nextRecord_0",
        "adjustByRain",
        "adjustByHumidity",
        "adjustByTemp",
        "isRunning",
        "schedule_00",
        "schedule_01",
        "schedule_02",
        "schedule_03",
        "schedule_04",
        "schedule_05",
        "errorDetail",
        "battery",
    )
}
