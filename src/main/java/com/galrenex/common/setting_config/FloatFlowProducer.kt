/*
 * Feeds a float setting into a producer channel: it sends the current value first, then each
 * change to the same key, and suspends until the channel closes, which cancels the watcher job.
 */
package com.galrenex.common.setting_config

import android.util.Log
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map

internal class FloatFlowProducer(
    private val key: String,
    private val defaultValue: Float
) {
    suspend operator fun invoke(scope: ProducerScope<Float>) {
        // 发送初始值
        try {
            scope.trySend(SecureConfigManager.getFloat(key, defaultValue))
        } catch (e: Exception) {
            Log.e("", "获取初始值失败", e)
            // Falling back to the default still gives collectors a first value when the read
            // throws.
            scope.trySend(defaultValue)
        }

        // 启动监听协程
        val job = scope.launch {
            // A change whose new value is not a Float is sent as the default rather than dropped.
            SecureConfigManager.configChangeFlow
                .filter { it.key == key }
                .map { (it.newValue as? Float) ?: defaultValue }
                .collect { value -> scope.trySend(value) }
        }

        // 确保在流关闭时取消监听
        scope.awaitClose { job.cancel() }
    }
}
