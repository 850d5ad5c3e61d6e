/*
 * Collects the shared change flow and passes on only changes whose key matches this watcher's key.
 * It sends them without suspending into a channel that the caller's producer scope owns.
 */
package com.galrenex.common.setting_config

import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.filter

/**
 * 监听指定键的配置变更，并将新值（为空时用默认值）发送到通道
 */
class TypedConfigWatcher<T>(
    private val key: String,
    private val defaultValue: T,
    private val scope: ProducerScope<T>
) {
    @Suppress("UNCHECKED_CAST")
    suspend fun watch() {
        SecureConfigManager.configChangeFlow
            .filter { it.key == key }
            .collect { change ->
                val newValue = change.newValue ?: defaultValue
                scope.trySend(newValue as T)
            }
    }

}
