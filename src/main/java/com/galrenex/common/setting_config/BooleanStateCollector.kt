/*
 * Passes each config change's new value to a downstream collector. When the new value is not a
 * Boolean, such as null or a string, it uses defaultValue instead.
 */
package com.galrenex.common.setting_config

import kotlinx.coroutines.flow.FlowCollector

/**
 * 回调 new 值
 */
class BooleanStateCollector<T>(
    private val collector: FlowCollector<T>,private val defaultValue: Any
) : FlowCollector<SecureConfigManager.ConfigChange> {
    override suspend fun emit(value: SecureConfigManager.ConfigChange) {
        collector.emit(
            (value.newValue as? Boolean ?: defaultValue) as T
        )
    }
}
