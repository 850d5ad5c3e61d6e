package com.galrenex.common.protocol.uiids

import com.galrenex.common.protocol.functions.MultiSwitchFunction
import com.galrenex.common.protocol.functions.ThrottleReporter

internal class SwitchFlowTransform(
    private val thingID: String,
) : suspend (Boolean, Boolean, Any?) -> List<MultiSwitchFunction.SwitchChannel> {
    override suspend fun invoke(
        switch0: Boolean,
        switch1: Boolean,
        scheduleControl: Any?,
    ) : List<MultiSwitchFunction.SwitchChannel> {
        // The throttle entry is removed only when both channels are off; one channel on keeps it.
        if (!switch0 && !switch1) {
            ThrottleReporter.remove(thingID)
        }

        // scheduleControl is ignored here; channels 0 and 1 always report their state, e.g.
        // true,false gives on/off.
        return listOf(
            MultiSwitchFunction.SwitchChannel(0, if (switch0) "on" else "off"),
            MultiSwitchFunction.SwitchChannel(1, if (switch1) "on" else "off")
        )
    }
}
