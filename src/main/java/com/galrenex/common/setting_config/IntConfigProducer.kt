/*
 * Turns one stored setting into a live stream for a producer scope. It reads the current value by
 * type from SecureConfigManager and sends it first, then forwards later changes for the same key
 * until the consumer closes the channel.
 */
package com.galrenex.common.setting_config

import android.util.Log
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.filter

internal suspend inline fun <reified T : Any> ProducerScope<T>.produceIntConfig(key: String, defaultValue: T) {
    // 发送初始值
    val initialValue = try {
        // 按类型读取初始值
        when (T::class) {
            String::class -> SecureConfigManager.getString(key, defaultValue as String)
            Int::class -> SecureConfigManager.getInt(key, defaultValue as Int)
            Long::class -> SecureConfigManager.getLong(key, defaultValue as Long)
            Float::class -> SecureConfigManager.getFloat(key, defaultValue as Float)
            Boolean::class -> SecureConfigManager.getBoolean(key, defaultValue as Boolean)
            else -> throw IllegalArgumentException("Unsupported type")
        } as T
    } catch (e: Exception) {
        // Any read failure, including an unsupported type, falls back to defaultValue instead of
        // ending the producer.
        Log.e("", "获取初始值失败", e)
        defaultValue
    }
    // trySend never suspends, so a value the channel cannot take right now is dropped.
    trySend(initialValue)
    
    // 监听配置变化
    val job = launch {
        SecureConfigManager.configChangeFlow
            .filter { it.key == key }
            .collect { change: SecureConfigManager.ConfigChange ->
                val newValue = change.newValue as? T ?: defaultValue
                trySend(newValue)
            }
    }
    
    // Keeps the producer alive until the consumer closes it, then cancels the watcher job so
    // collection stops.
    awaitClose { job.cancel() }
}
