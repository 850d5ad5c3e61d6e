/*
 * Puts the _1 record keys and schedule_10 through schedule_15 ahead of the inherited 7047 keys,
 * for 29 entries in total.
 */
package com.galrenex.zigbee.device.from_home_api

class UIID7048KeysConfig : UIID7047KeysConfig() {

    override fun getRetainedParamsKeys(): List<String> = listOf(
        "lastRecord_1",
        "nextRecord_1",
        "currentRecord_1",
        "schedule_10",
        "schedule_11",
        "schedule_12",
        "schedule_13",
        "schedule_14",
        "schedule_15",
    ) + super.getRetainedParamsKeys()
}
