/*
 * Sends each change's new value onto the producer channel, or defaultValue if that value is not a
 * Boolean. trySend never suspends, even when the channel is full.
 */
package com.galrenex.common.setting_config

import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.FlowCollector

class BooleanValueCollector<T>( private val defaultValue: Any?,private val scope: ProducerScope<T> ) : FlowCollector<SecureConfigManager.ConfigChange> {
    override suspend fun emit(value: SecureConfigManager.ConfigChange) {
        scope.trySend((value.newValue as? Boolean ?: defaultValue) as T)
    }
}
