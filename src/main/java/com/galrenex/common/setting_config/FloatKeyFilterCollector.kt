/*
 * Passes config changes to the downstream collector only when their key equals the configured key;
 * all others are dropped.
 */
package com.galrenex.common.setting_config

import kotlinx.coroutines.flow.FlowCollector

class FloatKeyFilterCollector(
    private val downstream: FlowCollector<SecureConfigManager.ConfigChange>,
    private val key: String
) : FlowCollector<SecureConfigManager.ConfigChange> {
    
    override suspend fun emit(value: SecureConfigManager.ConfigChange) {
        // The match is exact and case-sensitive.
        if (value.key == key) {
            downstream.emit(value)
        }
    }
}
