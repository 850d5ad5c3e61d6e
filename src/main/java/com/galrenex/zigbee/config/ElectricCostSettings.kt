/*
 * Holds four electricity-cost settings as strings, each required and read-only.
 */
package com.galrenex.zigbee.config

data class ElectricCostSettings(
    val upload_threshold_node: String,
    val support_report_types: String,
    val current_price_list: String,
    val next_price_list: String
)
