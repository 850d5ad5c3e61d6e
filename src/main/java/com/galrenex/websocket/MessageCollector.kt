/*
 * Routes each incoming WebSocket message. Text holding a seq key is treated as a reply: it
 * completes the matching deferred in the service's pendingRequests map, the same map the send side
 * clears on failure. Text with no seq, with no matching request, or that fails to parse goes to
 * the service's messageProcessor. Binary, error and event messages are only logged.
 */
package com.galrenex.websocket

import android.util.Log
import com.galrenex.common.log.Logger
import com.galrenex.websocket.model.WebSocketMessage
import kotlinx.coroutines.flow.FlowCollector
import org.json.JSONObject

// 2. 收集者类
internal class MessageCollector( private val service: WebSocketService
    ) : FlowCollector<WebSocketMessage> {
        override suspend fun emit(message: WebSocketMessage) {
            when (message) {
                is WebSocketMessage.Text -> {
                    try{
                        // 1. 首先尝试从消息中提取 seq
                        val jsonObj = JSONObject(message.content)
                        // D_SEQ takes priority when both keys are present, because the opt call
                        // below tries it first.
                        if (jsonObj.has(WebSocketService.D_SEQ) || jsonObj.has(WebSocketService.SEQ)) {
                            // 提取到seq，说明这是响应消息
                            val e = jsonObj.opt(WebSocketService.D_SEQ) ?: jsonObj.opt(WebSocketService.SEQ)
                            // The value is turned into a string key, so a numeric seq 12 is looked
                            // up as "12".
                            val seq = e.toString()
                            Log.d(WebSocketService.TAG, "收到seq=$seq 的响应")
                            // 3.1 根据seq查找对应的pending请求
                            val deferred = service.pendingRequests.remove(seq)

                            if (deferred != null) {
                                // 3.2 找到了对应的请求，将响应数据传回给请求方
                                deferred.complete(jsonObj)
                                Logger.d(WebSocketService.TAG, "已将响应seq=${seq} 传回给请求方")
                                // Returning here keeps a matched reply from also reaching
                                // messageProcessor.
                                return
                            } else {
                                // 3.3 没有找到对应的请求
                                Logger.w(WebSocketService.TAG, "未找到seq=${seq} 对应的请求")
                            }
                        }

                        service.messageProcessor.process(message.content)
                    } catch (e: Exception){
                        Logger.e(WebSocketService.TAG, "解析响应消息异常 $e")
                        // Text that is not valid JSON lands here and is still passed on unchanged.
                        // An exception thrown by the process call above also lands here, so that
                        // content is processed again.
                        service.messageProcessor.process(message.content)
                    }
                }

                is WebSocketMessage.Binary -> {
                    Logger.d(WebSocketService.TAG, "收到二进制消息: ${message.data.size}字节")
                }

                is WebSocketMessage.Error -> {
                    Logger.e(WebSocketService.TAG, "消息错误: ${message.error.message}")
                }
                is WebSocketMessage.Event -> {
                    Logger.d(WebSocketService.TAG, "系统事件: ${message.event}, 数据: ${message.data}")
                }
            }
        }
    }
