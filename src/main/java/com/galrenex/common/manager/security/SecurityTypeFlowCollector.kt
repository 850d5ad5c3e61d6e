/*
 * Passes every security type value emitted by a flow straight to the listener's onChanged, with no
 * filtering or deduplication.
 */
package com.galrenex.common.manager.security

import com.galrenex.common.model.ISecurityTypeChangedListener
import kotlinx.coroutines.flow.FlowCollector

internal class SecurityTypeFlowCollector(
    private val listener: ISecurityTypeChangedListener
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        listener.onChanged(value)
    }
}
