/*
 * Maps a stream of config changes to strings. Each collection subscribes to the upstream anew and
 * emits one value per change, using the default when the new value is null or not a String.
 */
package com.galrenex.common.setting_config

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.collect

/**
 * 配置状态 Flow 实现类：新值不是字符串时发送默认值
 */
internal class ConfigStateFlow(
    private val upstream: Flow<SecureConfigManager.ConfigChange>,
    private val defaultValue: String
) : Flow<String> {

    override suspend fun collect(collector: FlowCollector<String>) {
        upstream.collect { change ->
            collector.emit(change.newValue as? String ?: defaultValue)
        }
    }
}
