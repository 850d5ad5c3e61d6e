/*
 * Turns each list of switch channels into a fan-and-light status and passes it downstream: outlet
 * 0 gives the light state, outlet 1 gives the fan state, and the protocol derives the speed.
 */
package com.galrenex.common.protocol.uiids

import android.util.Log
import com.galrenex.common.protocol.functions.SwitchesChannel
import kotlinx.coroutines.flow.FlowCollector

class FanLightStatusCollector(private val collector: FlowCollector<UIID34Protocol.FanLightStatus>, private val protocol: UIID34Protocol) : FlowCollector<List<SwitchesChannel>> {
    override suspend fun emit(value: List<SwitchesChannel>) {
        val status = UIID34Protocol.FanLightStatus(
            lightOn = protocol.isSwitchOn(value, 0),
            fanOn = protocol.isSwitchOn(value, 1),
            speed = protocol.getFanSpeed(value)
        )
        Log.d("UIID34Protocol", "FanLightStatus: $status")
        collector.emit(status)
    }
}
