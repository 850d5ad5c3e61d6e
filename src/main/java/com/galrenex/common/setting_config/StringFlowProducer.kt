/*
 * Feeds a producer channel with a String config value: sends the current value first, or the
 * default if the read throws, then collects later changes in a child job.
 */
package com.galrenex.common.setting_config

import android.util.Log
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.launch

/**
 * String 类型流生产者
 */
class StringFlowProducer<T : Any>(
    private val key: String,
    private val defaultValue: T
) {
    suspend fun produce(scope: ProducerScope<T>) {
        val initialValue = try {
            SecureConfigManager.getString(key, defaultValue as String) as T
        } catch (e: Exception) {
            Log.e("", "获取初始值失败", e)
            defaultValue
        }
        scope.trySend(initialValue)

        val job = scope.launch {
            StringChangeCollector(key, defaultValue, scope).collectChanges()
        }

        // Suspends until the channel closes, then cancels the change-collecting job.
        scope.awaitClose(StringJobCanceller(job))
    }
}
