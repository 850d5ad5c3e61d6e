/*
 * Sends each change's value into a producer channel as a string set, using the default when it is
 * not a Set.
 */
package com.galrenex.common.setting_config

import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.FlowCollector

class StringSetFlowSendCollector(
    private val defaultValue: Set<String>,
    private val scope: ProducerScope<Set<String>>,
) : FlowCollector<SecureConfigManager.ConfigChange> {
    override suspend fun emit(value: SecureConfigManager.ConfigChange) {
        val set = value.newValue as? Set<String> ?: defaultValue
        // trySend does not suspend; if the channel cannot take the set right now, it is not
        // delivered and collection goes on.
        scope.trySend(set)
    }
}
