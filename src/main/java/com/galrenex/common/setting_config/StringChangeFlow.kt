/*
 * Flow of config changes limited to one key: each collect call collects the source through a
 * StringKeyFilter that drops other keys.
 */
package com.galrenex.common.setting_config

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * String 变更流
 */
class StringChangeFlow(
    private val source: Flow<SecureConfigManager.ConfigChange>,
    private val key: String
) : Flow<SecureConfigManager.ConfigChange> {

    override suspend fun collect(collector: FlowCollector<SecureConfigManager.ConfigChange>) {
        source.collect(StringKeyFilter(collector, key))
    }
}
