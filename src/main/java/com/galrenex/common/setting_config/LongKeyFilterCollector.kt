/*
 * Passes a change on only when its key equals key exactly; all other changes are silently skipped.
 */
package com.galrenex.common.setting_config

import kotlinx.coroutines.flow.FlowCollector

internal class LongKeyFilterCollector(
    private val collector: FlowCollector<SecureConfigManager.ConfigChange>,
    private val key: String
) : FlowCollector<SecureConfigManager.ConfigChange> {
    override suspend fun emit(value: SecureConfigManager.ConfigChange) {
        if (value.key == key) collector.emit(value)
    }
}
