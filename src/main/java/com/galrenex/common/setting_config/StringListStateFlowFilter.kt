/*
 * Wraps a flow of config changes so that each collection sees only the changes whose key equals
 * the given key.
 */
package com.galrenex.common.setting_config

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class StringListStateFlowFilter(
    private val flow: Flow<SecureConfigManager.ConfigChange>,
    private val key: String,
) : Flow<SecureConfigManager.ConfigChange> {
    override suspend fun collect(collector: FlowCollector<SecureConfigManager.ConfigChange>) {
        // The key check runs inside StringListStateFlowFilterCollector, freshly created for every
        // collect call.
        flow.collect(StringListStateFlowFilterCollector(collector, key))
    }
}
