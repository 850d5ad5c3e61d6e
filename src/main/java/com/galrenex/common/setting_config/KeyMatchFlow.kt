/*
 * Cold flow of the changes for one key. Each collect runs upstream through a new
 * KeyMatchCollector, so its collectors, such as BooleanFlowProducer, receive only that key's
 * changes.
 */
package com.galrenex.common.setting_config

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * 只放行指定 key 的配置变化
 */
class KeyMatchFlow(
    private val upstream: Flow<SecureConfigManager.ConfigChange>,
    private val key: String
) : Flow<SecureConfigManager.ConfigChange> {

    override suspend fun collect(collector: FlowCollector<SecureConfigManager.ConfigChange>) {
        upstream.collect(KeyMatchCollector(collector, key))
    }
}
