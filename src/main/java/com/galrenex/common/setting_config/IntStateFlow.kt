/*
 * Wraps a change stream as a cold Flow<Int>: each collect subscribes to source again through
 * IntStateCollector, without filtering by key.
 */
package com.galrenex.common.setting_config

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class IntStateFlow(
    private val source: Flow<SecureConfigManager.ConfigChange>,
    private val defaultValue: Int
) : Flow<Int> {
    override suspend fun collect(collector: FlowCollector<Int>) 
        = source.collect(IntStateCollector(collector, defaultValue))
}
