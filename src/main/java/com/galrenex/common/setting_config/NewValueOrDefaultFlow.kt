/*
 * Emits each config change's new value as T, using the default instead whenever that value's
 * runtime class differs from the default's.
 */
package com.galrenex.common.setting_config

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class NewValueOrDefaultFlow<T>(
    private val upstream: Flow<SecureConfigManager.ConfigChange>,
    private val defaultValue: T
) : Flow<T> {
    
    override suspend fun collect(collector: FlowCollector<T>) {
        upstream.collect { change ->
            @Suppress("UNCHECKED_CAST")
            val value = if (defaultValue == null || (defaultValue as Any).javaClass.isInstance(change.newValue) ||
                (defaultValue is Set<*> && change.newValue is Set<*>)
            ) {
                (change.newValue as? T) ?: defaultValue
            } else {
                defaultValue
            }
            collector.emit(value)
        }
    }
}
