/*
 * Wraps an upstream flow of config changes and re-emits only those for one key; the filter runs
 * afresh each time the flow is collected.
 */
package com.galrenex.common.setting_config

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class KeyStateFilterFlow(
    private val upstream: Flow<SecureConfigManager.ConfigChange>,
    private val key: String
) : Flow<SecureConfigManager.ConfigChange> {
    
    override suspend fun collect(collector: FlowCollector<SecureConfigManager.ConfigChange>) {
        upstream.collect { change ->
            if (change.key == key) {
                collector.emit(change)
            }
        }
    }
}
