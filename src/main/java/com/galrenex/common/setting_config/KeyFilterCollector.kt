/*
 * Passes a change downstream only when its key equals key exactly. All other changes are dropped
 * without emitting.
 */
package com.galrenex.common.setting_config

import kotlinx.coroutines.flow.FlowCollector

class KeyFilterCollector(
    private val collector: FlowCollector<SecureConfigManager.ConfigChange>,
    private val key: String
) : FlowCollector<SecureConfigManager.ConfigChange> {

    override suspend fun emit(value: SecureConfigManager.ConfigChange) {
        if (value.key == key) {
            collector.emit(value)
        }
    }
}
