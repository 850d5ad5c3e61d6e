/*
 * Feeds one typed config key into a producer channel: it sends the current stored value once, then
 * launches a watcher in the same producer scope.
 */
package com.galrenex.common.setting_config

import android.util.Log
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose

@Suppress("unused")
suspend inline fun <reified T : Any> ProducerScope<T?>.runTypedConfigProducer(
    key: String,
    defaultValue: T
) {
    // 初始发送当前值
    val initialValue = try {
        // T is reified, so its class picks the matching getter, e.g. T = Int calls getInt(key,
        // defaultValue as Int).
        when (T::class) {
            String::class -> SecureConfigManager.getString(key, defaultValue as String) as T
            Int::class -> SecureConfigManager.getInt(key, defaultValue as Int) as T
            Long::class -> SecureConfigManager.getLong(key, defaultValue as Long) as T
            Float::class -> SecureConfigManager.getFloat(key, defaultValue as Float) as T
            Boolean::class -> SecureConfigManager.getBoolean(key, defaultValue as Boolean) as T
            else -> throw IllegalArgumentException("Unsupported type")
        }
    } catch (e: Exception) {
        // 如果获取初始配置失败，使用默认值
        Log.e("", "获取初始值失败", e)
        // Any failure, including an unsupported T, sends defaultValue instead.
        defaultValue
    }
    trySend(initialValue)
    val jobValue = launch { TypedConfigWatcher<T?>(key, defaultValue, this@runTypedConfigProducer).watch() }
    // Suspends until the channel closes, then cancels the watcher job.
    awaitClose { jobValue.cancel() }
}
