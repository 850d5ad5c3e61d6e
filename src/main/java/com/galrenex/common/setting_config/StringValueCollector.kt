/*
 * Turns each change event into a channel value: a String newValue is sent as is, and anything
 * else, including null, sends the default instead.
 */
package com.galrenex.common.setting_config

import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.FlowCollector

/**
 * String 值收集器
 */
class StringValueCollector<T : Any>(
    private val defaultValue: T,
    private val scope: ProducerScope<T>
) : FlowCollector<SecureConfigManager.ConfigChange> {

    override suspend fun emit(value: SecureConfigManager.ConfigChange) {
        val newValue = (value.newValue as? String ?: defaultValue) as T
        scope.trySend(newValue)
    }
}
