package com.galrenex.common.protocol.uiids

import com.galrenex.common.protocol.functions.ThrottleReporter

/**
 * 总开关逻辑映射
 *
 */
class SwitchFlowTransform(private val thingId: String) {
    suspend operator fun invoke(
        switch: Boolean,
        mode: Any
    ): String {
        // The throttle entry for this thing is dropped whenever the switch is off, whatever the
        // mode.
        if (!switch) {
            ThrottleReporter.remove(key = thingId)
        }
        // Any mode other than "manual" yields an empty string.
        return if (mode != "manual") "" else if (switch) "on" else "off"
    }
}
