/*
 * Collector stage that passes a config change downstream only when its key equals the target key
 * exactly; other changes are dropped.
 */
package com.galrenex.common.setting_config

import kotlinx.coroutines.flow.FlowCollector

/**
 * String 键过滤器
 */
class StringKeyFilter<T : Any>(
    private val collector: FlowCollector<T>,
    private val key: String
) : FlowCollector<SecureConfigManager.ConfigChange> {

    override suspend fun emit(value: SecureConfigManager.ConfigChange) {
        if (value.key == key) {
            collector.emit(value as T)
        }
    }
}
