/*
 * Base class for WebSocket modules. A subclass calls registerRequest inside onInit to build up its
 * list of ActionInfo entries, and the registry reads that list through actionHandlers once onInit
 * returns. onInit stores the manager that notify and send rely on, so calling either one earlier
 * throws, because manager is lateinit. send turns a parameter map into a JSON object and hands its
 * text to the manager for one session.
 */
package com.galrenex.localweb.web.modules

import com.galrenex.localweb.web.WsMessageHandler
import com.galrenex.localweb.web.WsMessageManager

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * Module 基类
 */
abstract class BaseWsModule(override val name: String) : WsModule {

    protected val _actionHandlers = mutableListOf<ActionInfo>()
    /**
     * Returns a copy, so a list that has already been read does not change when more actions are
     * registered later.
     */
    override val actionHandlers: List<ActionInfo> get() = _actionHandlers.toList()

    protected val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    lateinit var manager: WsMessageManager
        protected set

    override suspend fun onInit(manager: WsMessageManager, scope: CoroutineScope) {
        this.manager = manager
    }

    /**
     * 注册请求->响应 Action
     */
    protected fun registerRequest(action: String, handler: WsMessageHandler) {
        // The module name is put in front of the key, so a module named "file" that registers
        // "list" gets the key "file.list".
        _actionHandlers.add(ActionInfo(ActionType.REQUEST, "$name.$action", handler))
    }

    /**
     * 注册请求->响应 Action（使用 handler 自带的 action）
     */
    fun registerRequest(handler: WsMessageHandler) {
        // The key is handler.action exactly as it is, with no module-name prefix.
        _actionHandlers.add(ActionInfo(ActionType.REQUEST, handler.action, handler))
    }

    /**
     * 发送通知
     */
    protected suspend fun notify(action: String, data: JsonObject) {
        manager.notify(action, data)
    }

    /**
     * 发送 JSON 消息
     */
    protected suspend fun send(sessionId: String, action: String, params: Map<String, Any?>) {
        // The "action" entry is written first, so a params key named "action" replaces it.
        val json = buildJsonObject {
            put("action", action)
            params.forEach { (key, value) ->
                put(key, value.toJsonElement())
            }
        }
        manager.send(sessionId, json.toString())
    }

    private fun Map<String, Any?>.toJsonElement(): JsonElement {
        return buildJsonObject {
            forEach { (key, value) ->
                put(key, when (value) {
                    is String -> JsonPrimitive(value)
                    is Number -> JsonPrimitive(value)
                    is Boolean -> JsonPrimitive(value)
                    null -> JsonNull
                    is Map<*, *> -> @Suppress("UNCHECKED_CAST") (value as Map<String, Any?>).toJsonElement()
                    else -> JsonPrimitive(value.toString())
                })
            }
        }
    }

    /**
     * Picks the JSON form from the runtime type: strings, numbers and booleans become primitives,
     * null becomes JsonNull, and maps recurse. Anything else becomes its toString() text, so
     * listOf(1, 2) ends up as the string "[1, 2]".
     */
    private fun Any?.toJsonElement(): JsonElement {
        return when (this) {
            is String -> JsonPrimitive(this)
            is Number -> JsonPrimitive(this)
            is Boolean -> JsonPrimitive(this)
            null -> JsonNull
            is Map<*, *> -> @Suppress("UNCHECKED_CAST") (this as Map<String, Any?>).toJsonElement()
            else -> JsonPrimitive(this.toString())
        }
    }
}
