/*
 * Maps each auto-lock delay to seconds; NEVER maps to Int.MAX_VALUE.
 */
package com.galrenex.common.setting_config.data

enum class DisplayAutoLockTime(val value: Int) {
    SECOND_FIFTEEN(15), SECOND_THIRTY(30), MINUTE_ONE(60), MINUTE_TWO(120), MINUTE_FIVE(300),
    MINUTE_TEN(600), HOUR_HALF(1800), NEVER(Int.MAX_VALUE)
}
