/*
 * Routes incoming WebSocket text messages to a handler chosen by the JSON "action" field, and
 * sends any non-null reply from that handler back through WebSocketManager. Handlers are stored in
 * a shared map by registerHandler. Each message is handled on its own background coroutine started
 * by process. cleanup empties the map and cancels the scope.
 */
package com.galrenex.websocket

import android.util.Log
import com.galrenex.common.log.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * WebSocket消息处理器
 *
 * 事件循环：外部调用 [process]，使用协程和事件循环处理，可以支持更加丰富的业务逻辑。
 */
class MessageProcessor {
    // 协程作用域管理
    private val processorScope = CoroutineScope(Dispatchers.Default + SupervisorJob()) // 默认调度器的协程作用域（不阻塞主线程）
    // 消息处理器注册表
    private val handlers = mutableMapOf<String, MessageHandler>()

    /** 注册消息处理器 */
    fun registerHandler(type: String, handler: MessageHandler) {
        // Registering the same type again replaces the earlier handler.
        handlers[type] = handler
        Log.d(TAG, "已注册消息处理器: $type")
    }

    /** 处理消息
     * 不是一个挂起函数，业务方调用简单，将消息投递到事件循环中，不保证消息的处理时间，但是丢进循环之前能够保证顺序.
     */
    fun process(message: String) {
        // Each message runs in its own coroutine on Dispatchers.Default, so two messages can be
        // handled at the same time and finish in either order. SupervisorJob keeps one failed
        // coroutine from cancelling the others.
        processorScope.launch {
            try {
                // 解析消息类型
                Logger.d(TAG, "处理消息: $message")
                // Malformed JSON and a missing "action" both give "unknown", which matches a
                // handler only if one was registered under that key.
                val type = extractMessageType(message)
                val handler = handlers[type]
                if (handler == null) {
                    Logger.w(TAG, "未找到消息处理器: $type")
                } else {
                    try {
                        /**
                         * 调用具体的处理器来处理消息
                         * 可能需要等待用户输入，也可能调用HTTP接口等耗时操作
                         */
                        val result = handler.handle(type, message)
                        Logger.d(TAG, "消息处理成功: $type result: $result")
                         // A null result sends nothing back to the server.
                         if(result != null) {
                            WebSocketManager.sendMessage(result)
                        }
                    } catch (e: Exception) {
                        Log.e(TAG, "处理消息时出错: $type e:$e", e)
                    }
                }
            } catch (e: Exception) {
                Logger.e(TAG, "解析消息失败 $e")
            }
        }
    }

    /** 提取消息类型 */
    private fun extractMessageType(message: String): String =
        try { JSONObject(message).optString("action", "unknown") } catch (e: Exception) { Log.e(TAG, "解析消息类型失败", e); "unknown" }

    /** 清理 */
    fun cleanup() {
        handlers.clear()
        // After this, process still calls launch, but the new coroutines are already cancelled and
        // their bodies do not run.
        processorScope.cancel("cleanup")
    }

    interface MessageHandler {
        /**
         * 处理消息
         * 不是响应式，可以返回一条消息给服务端，也可以继续请求用户或业务方的支持之后再返回消息
         * @return 需要响应给服务端的消息（比如回复消息），协程的好处能够 用户输入、网络请求 等需要等待的事件响应完成之后再返回消息
         */
        suspend fun handle(type: String, message: String): String?
    }

    companion object { private const val TAG = "MessageProcessor" }

    data class ProcessedMessage<T>(
        val type: String,          // 消息原始类型
        val rawMessage: String,          // 原始消息内容
        val processedData: T? = null,   // 处理后的结构化数据
        val error: Throwable? = null,   // 处理错误信息
        val isHandled: Boolean          // 是否被处理器处理
    )

}
