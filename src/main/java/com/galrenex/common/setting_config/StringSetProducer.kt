/*
 * Feeds a producer channel with a string-set setting. It sends the stored value once, then
 * launches a watcher that forwards later changes for the same key. It holds the producer open
 * until the channel closes, and cancels the watcher then.
 */
package com.galrenex.common.setting_config

import android.util.Log
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.launch

@Suppress("UNCHECKED_CAST")
class StringSetProducer(
    private val key: String,
    private val defaultValue: Set<String>
) {
    /**
     * Suspends in awaitClose until the channel closes, so the caller's producer stays alive while
     * the watcher runs.
     */
    suspend fun produce(scope: ProducerScope<Set<String>>) {
        // 获取初始值
        val initialValue = try {
            // Set::class takes the string-set branch; a read failure falls back to defaultValue
            // in the catch below.
            when (Set::class) {
                Set::class -> SecureConfigManager.getStringSet(key, defaultValue)
                String::class -> SecureConfigManager.getString(key, defaultValue as String)
                Int::class -> SecureConfigManager.getInt(key, defaultValue as Int)
                Long::class -> SecureConfigManager.getLong(key, defaultValue as Long)
                Float::class -> SecureConfigManager.getFloat(key, defaultValue as Float)
                Boolean::class -> SecureConfigManager.getBoolean(key, defaultValue as Boolean)
                else -> throw IllegalArgumentException("Unsupported type")
            } as Set<String>
        } catch (e: Exception) {
            Log.e("", "获取初始值失败", e)
            defaultValue
        }
        // trySend does not suspend, so if the channel cannot accept the value, the value is
        // dropped rather than waited for.
        scope.trySend(initialValue)

        // 创建监听协程
        val watchJob = scope.launch {
            TypedConfigWatcher(key, defaultValue, scope).watch()
        }

        // 等待通道关闭时清理资源
        scope.awaitClose { watchJob.cancel() }
    }
}
