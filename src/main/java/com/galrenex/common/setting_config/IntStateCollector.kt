/*
 * Maps each config change to an Int for the downstream collector; a newValue that is null or not
 * an Int becomes defaultValue.
 */
package com.galrenex.common.setting_config

import kotlinx.coroutines.flow.FlowCollector

internal class IntStateCollector(
    private val collector: FlowCollector<Int>,
    private val defaultValue: Int
) : FlowCollector<SecureConfigManager.ConfigChange> {
    override suspend fun emit(value: SecureConfigManager.ConfigChange) {
        val newValue = value.newValue as? Int ?: defaultValue
        collector.emit(newValue)
    }
}
