/*
 * Feeds a producer channel with the string-set value of one config key, sending one item per
 * matching change.
 */
package com.galrenex.common.setting_config

import kotlinx.coroutines.channels.ProducerScope

suspend fun produceStringSet(key: String, defaultValue: Set<String>, scope: ProducerScope<Set<String>>) {
    StringSetFlowFilter(SecureConfigManager.configChangeFlow, key)
        .collect(StringSetFlowSendCollector(defaultValue, scope))
}
