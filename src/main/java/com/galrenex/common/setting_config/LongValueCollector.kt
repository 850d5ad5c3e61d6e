/*
 * Final step of the Long path: each change's newValue is sent as a Long, or defaultValue if null
 * or another type.
 */
package com.galrenex.common.setting_config

import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.FlowCollector

internal class LongValueCollector(private val producer: ProducerScope<Long>,private val defaultValue: Long) : FlowCollector<SecureConfigManager.ConfigChange> {
    override suspend fun emit(value: SecureConfigManager.ConfigChange) {
        val newValue = (value.newValue as? Long) ?: defaultValue
        // trySend does not suspend, so a value the channel cannot accept is dropped.
        producer.trySend(newValue)
    }
}
