/*
 * Maps raw switch lists to merged channel lists; every emission also updates the protocol's shared
 * switch state, so collecting this flow has a side effect.
 */
package com.galrenex.common.protocol.uiids

import com.galrenex.common.protocol.functions.SwitchesChannel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SwitchesFlow(private val upstream: Flow<Any?>, private val protocol: UIID34Protocol) : Flow<List<SwitchesChannel>> {
    override suspend fun collect(collector: FlowCollector<List<SwitchesChannel>>) {
        upstream.collect(SwitchesCollector(collector, protocol))
    }
}
