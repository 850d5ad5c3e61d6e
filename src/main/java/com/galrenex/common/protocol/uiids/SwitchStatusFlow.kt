/*
 * Exposes an untyped flow as a string flow by collecting it through SwitchStatusCollector, so each
 * value arrives as "on" or "off".
 */
package com.galrenex.common.protocol.uiids

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class SwitchStatusFlow(
    private val flow: Flow<Any?>
) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        flow.collect(SwitchStatusCollector(collector))
    }
}
