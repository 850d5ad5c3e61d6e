/*
 * Maps each config change from the wrapped flow to a string list, falling back to the given
 * default list.
 */
package com.galrenex.common.setting_config

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class StringListFlowMap(
    private val flow: Flow<SecureConfigManager.ConfigChange>,
    private val defaultValue: List<String>,
) : Flow<List<String>> {
    override suspend fun collect(collector: FlowCollector<List<String>>) {
        // The parsing lives in StringListFlowMapCollector, so each collection gets its own
        // collector.
        flow.collect(StringListFlowMapCollector(collector, defaultValue))
    }
}
