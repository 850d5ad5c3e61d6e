/*
 * Maps each upstream config change to its new value and emits it as is, including null, with no
 * type check.
 */
package com.galrenex.common.setting_config

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class NewValueFlow(
    private val upstream: Flow<SecureConfigManager.ConfigChange>
) : Flow<Any?> {
    
    override suspend fun collect(collector: FlowCollector<Any?>) {
        upstream.collect { change ->
            collector.emit(change.newValue)
        }
    }
}
