/*
 * Maps the switch state and schedule control to a display string, and calls
 * ThrottleReporter.remove for thingID whenever the switch is off.
 */
package com.galrenex.common.protocol.uiids

import com.galrenex.common.protocol.functions.ThrottleReporter

internal class SwitchChannelFlowTransform(
    private val thingID: String,
) : suspend (Boolean, Any?) -> String {
    override suspend fun invoke(
        originValue: Boolean,
        scheduleControl: Any?,
    ): String {
        if (!originValue) {
            ThrottleReporter.remove(thingID)
        }
        // Only "manual" gives "on" or "off"; any other schedule control, including null, gives an
        // empty string.
        return scheduleControl.takeIf { it == "manual" }?.let {
            if (originValue) "on" else "off"
        }.orEmpty()
    }
}
