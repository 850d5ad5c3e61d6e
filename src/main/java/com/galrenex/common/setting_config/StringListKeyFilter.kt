/*
 * Applies the same check as StringKeyFilter: a change is forwarded downstream only if its key
 * equals this filter's key, otherwise dropped.
 */
package com.galrenex.common.setting_config

import kotlinx.coroutines.flow.FlowCollector

/**
 * String 列表键过滤器
 */
class StringListKeyFilter<T : Any>(
    private val collector: FlowCollector<T>,
    private val key: String
) : FlowCollector<SecureConfigManager.ConfigChange> {

    override suspend fun emit(value: SecureConfigManager.ConfigChange) {
        if (value.key == key) {
            collector.emit(value as T)
        }
    }
}
