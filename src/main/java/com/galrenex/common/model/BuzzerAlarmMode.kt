/*
 * Buzzer alarm modes, each paired with its lowercase string value.
 */
package com.galrenex.common.model

enum class BuzzerAlarmMode(val value:String) {
    Music("music"), Stop("stop"),
}
