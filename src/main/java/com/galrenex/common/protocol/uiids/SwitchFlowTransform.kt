/*
 * Maps switch states to the strings the UI shows. When switching is off, it removes the thing's
 * entry from ThrottleReporter before returning.
 */
package com.galrenex.common.protocol.uiids

import com.galrenex.common.protocol.functions.ThrottleReporter
import com.galrenex.common.protocol.functions.MultiSwitchFunction

/**
 * 总开关逻辑映射
 *
 */
class SwitchFlowTransform(private val thingId: String) {
    suspend operator fun invoke(
        switch: Boolean,
        mode: Any
    ): String {
        if (!switch) {
            ThrottleReporter.remove(thingId)
        }
        // Mode decides first: any mode other than "manual" gives "", so (true, "auto") returns ""
        // while (true, "manual") returns "on".
        return if (mode != "manual") "" else if (switch) "on" else "off"
    }
}

internal class TwoChannelSwitchFlowTransform(
    private val thingID: String,
) : suspend (Boolean, Boolean, Any?) -> List<MultiSwitchFunction.SwitchChannel> {
    override suspend fun invoke(
        switch0: Boolean,
        switch1: Boolean,
        scheduleControl: Any?,
    ) : List<MultiSwitchFunction.SwitchChannel> {
        // Throttling is cleared only when both channels are off; with one channel on it is kept.
        if (!switch0 && !switch1) {
            ThrottleReporter.remove(thingID)
        }

        return listOf(
            MultiSwitchFunction.SwitchChannel(0, if (switch0) "on" else "off"),
            MultiSwitchFunction.SwitchChannel(1, if (switch1) "on" else "off")
        )
    }
}
