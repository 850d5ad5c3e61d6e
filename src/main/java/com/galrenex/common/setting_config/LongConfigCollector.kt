/*
 * Streams Long values for one key from configChangeFlow into this producer, suspending while that
 * flow runs.
 */
package com.galrenex.common.setting_config

import kotlinx.coroutines.channels.ProducerScope

internal suspend fun ProducerScope<Long>.collectLongConfig(key: String, defaultValue: Long) {
    LongKeyFilterFlow(SecureConfigManager.configChangeFlow, key).collect(LongValueCollector(this, defaultValue))
}
