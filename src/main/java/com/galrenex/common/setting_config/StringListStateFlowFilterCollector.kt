/*
 * Passes a config change downstream only when its key matches; any other change is dropped and
 * nothing is emitted for it.
 */
package com.galrenex.common.setting_config

import kotlinx.coroutines.flow.FlowCollector

class StringListStateFlowFilterCollector(
    private val collector: FlowCollector<SecureConfigManager.ConfigChange>,
    private val key: String,
) : FlowCollector<SecureConfigManager.ConfigChange> {
    override suspend fun emit(value: SecureConfigManager.ConfigChange) {
        if (value.key == key) {
            collector.emit(value)
        }
    }
}
