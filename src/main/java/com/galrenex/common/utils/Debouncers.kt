/*
 * Shared debouncer: ten immediate runs after 10 s idle, then a 1 s delay.
 */
package com.galrenex.common.utils

object Debouncers {
    val PROXIMITY_DETECT_TO_HA: IDebouncer = Debouncer(
        timeout = 1000,
        idleTimeout = 10000,
        skipCallsAfterIdle = 10
    )
}
