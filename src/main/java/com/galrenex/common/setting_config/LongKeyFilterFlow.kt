/*
 * Cold flow that narrows a change stream to one key without converting values; each collect starts
 * a fresh collection of source.
 */
package com.galrenex.common.setting_config

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class LongKeyFilterFlow(
    private val source: Flow<SecureConfigManager.ConfigChange>,
    private val key: String
) : Flow<SecureConfigManager.ConfigChange> {
    override suspend fun collect(collector: FlowCollector<SecureConfigManager.ConfigChange>) 
        = source.collect(LongKeyFilterCollector(collector, key))
}
