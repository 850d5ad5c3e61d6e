/*
 * Forwards change events for one key into the producer channel, where each becomes a String value
 * or the default.
 */
package com.galrenex.common.setting_config

import kotlinx.coroutines.channels.ProducerScope

/**
 * String 配置变更收集器
 */
class StringChangeCollector<T : Any>(
    private val key: String,
    private val defaultValue: T,
    private val scope: ProducerScope<T>
) {
    suspend fun collectChanges() {
        StringChangeFlow(SecureConfigManager.configChangeFlow, key).collect(
            StringValueCollector(defaultValue,scope)
        )
    }
}
