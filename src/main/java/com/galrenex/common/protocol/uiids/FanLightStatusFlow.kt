/*
 * Maps a flow of switch channel lists to fan-and-light statuses; nothing runs until collect is
 * called, and each collection subscribes to the upstream flow again.
 */
package com.galrenex.common.protocol.uiids

import com.galrenex.common.protocol.functions.SwitchesChannel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class FanLightStatusFlow(private val upstream: Flow<List<SwitchesChannel>>, private val protocol: UIID34Protocol) : Flow<UIID34Protocol.FanLightStatus> {
    override suspend fun collect(collector: FlowCollector<UIID34Protocol.FanLightStatus>) {
        upstream.collect(FanLightStatusCollector(collector, protocol))
    }
}
