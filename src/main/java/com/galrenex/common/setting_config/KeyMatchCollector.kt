/*
 * Forwards a change to the wrapped collector only when its key equals key. The forwarding emit
 * suspends in the downstream collector, so upstream waits for it.
 */
package com.galrenex.common.setting_config

import kotlinx.coroutines.flow.FlowCollector

/**
 * 真正干活的收集员：只放行匹配 key 的
 */
class KeyMatchCollector(
    private val collector: FlowCollector<SecureConfigManager.ConfigChange>,
    private val key: String
) : FlowCollector<SecureConfigManager.ConfigChange> {

    override suspend fun emit(value: SecureConfigManager.ConfigChange) {
        if (value.key == key) {
            collector.emit(value)
        }
    }
}
