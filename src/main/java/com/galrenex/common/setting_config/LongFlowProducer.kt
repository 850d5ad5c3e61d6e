/*
 * Feeds a producer channel with a Long config value: sends the current value from
 * SecureConfigManager first, or the default if the read throws, then launches collectLongConfig on
 * the same scope and suspends until the channel closes.
 */
package com.galrenex.common.setting_config

import android.util.Log
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.launch

/**
 * Long 类型流生产者
 */
class LongFlowProducer<T : Any>(
    private val key: String,
    private val defaultValue: T
) {
    suspend fun produce(scope: ProducerScope<T>) {
        val initialValue = try {
            SecureConfigManager.getLong(key, defaultValue as Long) as T
        } catch (e: Exception) {
            Log.e("", "获取初始值失败", e)
            defaultValue
        }
        scope.trySend(initialValue)

        val job = scope.launch {
            @Suppress("UNCHECKED_CAST")
            (scope as ProducerScope<Long>).collectLongConfig(key, defaultValue as Long)
        }

        scope.awaitClose(JobCanceller(job))
    }
}
