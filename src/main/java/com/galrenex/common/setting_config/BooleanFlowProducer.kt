/*
 * Produces a Boolean setting for a producer scope. It first sends the value stored under key, then
 * relays every later change to that key from SecureConfigManager.configChangeFlow until the scope
 * closes. KeyMatchFlow narrows the change stream to key, and BooleanValueCollector turns each
 * change into a value sent on the same scope.
 */
package com.galrenex.common.setting_config

import android.util.Log
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.launch
import kotlin.reflect.KClass

/**
 * 专门给 Boolean 类型用。提供初始值
 */
class BooleanFlowProducer (
    private val key: String,
    private val defaultValue: Any
) : suspend (ProducerScope<Boolean>) -> Unit {

    /**
     * The stored value is sent before subscribing, so a collector gets a value without waiting for
     * a change. If the read throws, the error is logged and defaultValue is sent instead.
     */
    override suspend fun invoke(scope: ProducerScope<Boolean>) {
        // 发送当前初始值
        val initialValue = try {
            // 按类型读取当前存储的值
            val type: KClass<*> = Boolean::class
            val value: Any? = when (type) {
                String::class -> SecureConfigManager.getString(key, defaultValue as String)
                Int::class -> SecureConfigManager.getInt(key, defaultValue as Int)
                Long::class -> SecureConfigManager.getLong(key, defaultValue as Long)
                Float::class -> SecureConfigManager.getFloat(key, defaultValue as Float)
                Boolean::class -> SecureConfigManager.getBoolean(key, defaultValue as Boolean)
                else -> throw IllegalArgumentException("Unsupported type")
            }
            value as Boolean
        } catch (e: Exception) {
            Log.e("", "获取初始值失败", e)
            defaultValue
        }
        // trySend does not suspend. The cast lets initialValue, typed Any, go through the Boolean
        // channel.
        @Suppress("UNCHECKED_CAST")
        (scope as ProducerScope<Any?>).trySend(initialValue)

        // 订阅变化
        val job = scope.launch {
            KeyMatchFlow(SecureConfigManager.configChangeFlow, key)
                .collect(BooleanValueCollector(defaultValue, scope))
        }

        // Suspends until the channel closes or collection is cancelled, then cancels the
        // subscription job so it does not outlive the producer.
        scope.awaitClose {
            job.cancel()
        }
    }
}
