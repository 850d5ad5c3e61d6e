/*
 * Forwards each change to one int key into a given producer channel, sending the default for
 * non-Int values, and suspends in collect until its coroutine is cancelled.
 */
package com.galrenex.common.setting_config

import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map

internal class IntChangeForwarder(
    private val key: String,
    private val defaultValue: Int,
    private val scope: ProducerScope<Int>
) {
    suspend operator fun invoke() {
        SecureConfigManager.configChangeFlow
            .filter { it.key == key }
            .map { (it.newValue as? Int) ?: defaultValue }
            .collect {
                // trySend never suspends, so a slow consumer does not hold up collection.
                scope.trySend(it)
            }
    }
}
