package com.galrenex.zigbee.config

/**
 * There are exactly four outlet fields, each a required String, so adding an outlet means changing
 * this constructor.
 */
data class ToggleComponent(
    val outlet1: String,  // 插座1
    val outlet2: String,  // 插座2
    val outlet3: String,  // 插座3
    val outlet4: String  // 插座4
)
