/*
 * Wraps the key and new value in a ConfigChange and emits it on SecureConfigManager's change flow
 * with tryEmit, ignoring whether the emit succeeded.
 */
package com.galrenex.common.setting_config

@Suppress("unused")
suspend fun notifyConfigChange(key: String, newValue: Any?) {
    SecureConfigManager._configChangeFlow.tryEmit(SecureConfigManager.ConfigChange(key, newValue))
}
