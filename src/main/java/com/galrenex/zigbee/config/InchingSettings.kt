/*
 * Holds the inching enable, switch and delay settings as three required read-only strings.
 */
package com.galrenex.zigbee.config

data class InchingSettings(
    // <inchingEnable>使能</inchingEnable>
    val inchingEnable: String,
    // <inchingSwitch>开关</inchingSwitch>
    val inchingSwitch: String,
    // <inchingDelay>延时</inchingDelay>
    val inchingDelay: String
)
