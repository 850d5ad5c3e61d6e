/*
 * Holds mutable smoke card fields typed Any?, so readers must cast them.
 */
package com.galrenex.common.protocol.uiids

data class SmokeCardState(
    var statusValue: Any?,
    var smokeAlarm: Any?,
    var trigTime: Any?,
    var smokeValue: Any?,
    var smokeUnit: Any?,
)
