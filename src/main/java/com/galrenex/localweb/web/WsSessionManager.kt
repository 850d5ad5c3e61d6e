/*
 * Keeps the table of live WebSocket connections, routes each incoming text message to a module
 * handler, and writes JSON replies and notifications back out. onMessage answers the plain ping,
 * parses the JSON, finds a handler by its action, checks the session's authenticated flag when the
 * handler requires it, and then runs the handler in a coroutine whose result becomes the reply.
 * Replies go through sendAsync, which launches on the shared IO scope and calls send. notify and
 * broadcastMessageUpdate suspend and write from the caller's coroutine. The session map is the
 * shared state: register adds to it, unregister and closeAllConnections remove from it, and its
 * size drives isActive.
 */
package com.galrenex.localweb.web

import android.util.Log

import com.galrenex.common.log.Logger
import com.galrenex.localweb.user.UserStoreManager
import com.galrenex.localweb.web.modules.WsModuleRegistry
import com.galrenex.localweb.web.modules.btHome.BTHomeModule
import com.galrenex.localweb.web.modules.ewelink.EwelinkModule
import com.galrenex.localweb.web.modules.ha.HAModule
import com.galrenex.localweb.web.modules.matterBridge.MatterBridgeModule
import com.galrenex.localweb.web.modules.remote.RemoteModule
import com.galrenex.localweb.web.modules.screen.ScreenModule
import com.galrenex.localweb.web.modules.security.SecurityModule
import com.galrenex.localweb.web.modules.sys.SysModule
import com.galrenex.localweb.web.modules.theme.ThemeModule
import com.galrenex.localweb.web.modules.thermostat.ThermostatModule
import com.galrenex.localweb.web.modules.zigbee.ZigbeeModule
import com.galrenex.localweb.web.util.ObservableConcurrentHashMap

import io.ktor.websocket.CloseReason
import io.ktor.websocket.Frame
import io.ktor.websocket.WebSocketSession
import io.ktor.websocket.close

import java.util.LinkedHashMap
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

/**
 * WebSocket 会话注册表：
 * - sessionId -> WsSession
 * - token -> sessionId 反向映射
 */
object WsSessionManager : WsMessageManager {

    /**
     * Keyed by the UUID from register; the size callback makes isActive true once a session exists
     * and false when the count drops back to zero.
     */
    private val sessions = ObservableConcurrentHashMap<String, WsSession>({ size: Int ->
        // 会话数量变化时更新活跃状态
        _isActive.value = size != 0
    })

    // 默认为 false，会话数不为 0 时为 true
    private val _isActive = MutableStateFlow(false)

    /**
     * Read-only view for observers; it is only changed by the size callback on sessions.
     */
    override val isActive: StateFlow<Boolean> = _isActive.asStateFlow()


    // 协程作用域：
    // - SupervisorJob：子协程失败时不会拖垮整个作用域
    // - Dispatchers.IO：WebSocket 网络读写使用 IO 线程池
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    /**
     * Fallback table that onMessage consults only when WsModuleRegistry has no handler for the
     * action.
     */
    private val messageHandlers = LinkedHashMap<String, WsMessageHandler>()

    // token -> sessionId 的映射表
    private val tokenSessionMap = ConcurrentHashMap<String, String>()

    /**
     * Should run before messages arrive, because the module handlers that onMessage looks up first
     * are registered here.
     */
    fun init() {
        initModules()
    }

    private fun initModules() {
        val list = listOf(
            SysModule(), SecurityModule(),
            ZigbeeModule(),
            RemoteModule(), EwelinkModule(),
            HAModule(), BTHomeModule(),
            MatterBridgeModule(), ScreenModule(),
            ThermostatModule(), ThemeModule()
        )
        // The manager is passed as the WsMessageManager, giving the registry access to the send,
        // notify and markAuthenticated methods below.
        WsModuleRegistry.registerModules(list, this)
    }

    /**
     * 外部查询：sessionId 是否仍存活
     */
    fun isActiveSession(sessionId: String): Boolean {
        // Returns false both for ids never registered and for ones removed by unregister, a failed
        // send or closeAllConnections.
        return sessions[sessionId] != null
    }

    /**
     * 注册一个新的 WebSocket 会话：
     * - 为连接分配 sessionId，并加入连接表用于后续回复/广播。
     */
    fun register(session: WebSocketSession): String {
        Log.d(
            "LocalWebModule",
            "注册 WebSocket 会话，session=$session"
        )
        // A fresh random id per connection, so a reconnecting client gets a new id and must be
        // marked authenticated again through markAuthenticated.
        val id = UUID.randomUUID().toString()
        sessions[id] = WsSession(id, session)

        Logger.i("LocalWebModule", "WebSocket 会话注册成功，sessionId=$id")

        return id
    }

    /**
     * 注销指定 sessionId 的会话：
     * - 移除连接表与 token 映射。
     */
    fun unregister(id: String) {
        // Calling this for an id that is already gone changes nothing, so the unregister calls
        // made after failed writes can repeat without harm.
        sessions.remove(id)
        // 清理 token -> sessionId 映射
        tokenSessionMap.entries.removeIf { it.value == id }

        Log.d("LocalWebModule", "注销 WebSocket 会话，sessionId=$id")
    }

    /**
     * 处理本地网页发来的 WS 文本消息。
     *
     * 默认响应规则：
     * - 本函数只负责“调度到模块 handler”，不直接固定回什么业务响应；
     * - 具体回包 action 由各模块 handler 返回的结果决定。
     */
    fun onMessage(sessionId: String, raw: String) {
        Log.d("LocalWebModule", "收到 WebSocket 消息：$raw")

        // The bare text ping is matched before JSON parsing and gets the plain text pong, not a
        // JSON envelope.
        if (raw == "ping") {
            sendPong(sessionId)
            return
        }

        // 使用 kotlinx.serialization 解析 JSON
        val root: JsonObject = try {
            Json.parseToJsonElement(raw).jsonObject
        } catch (e: Exception) {
            Logger.e("LocalWebModule", "parseToJsonElement Failed: $e, raw${raw}")
            // Malformed or non-object JSON gets no reply at all, since no action or seq was read
            // to echo back; only a log entry is written.
            return
        }

        // 解析 action
        val action = root["action"]?.jsonPrimitive?.content

        // 解析 seq
        val seq = root["seq"]?.jsonPrimitive?.content?.toLong()

        // 根据 action 查找对应的 handler
        // - 输入：WS 文本消息中的 `action` 字段
        // - 输出：负责该 action 的 WsMessageHandler；为空则表示当前没有能处理该 action 的模块
        val handler = action?.let {
            // Registry handlers take priority, and messageHandlers is checked only when the
            // registry returns null; a missing action skips both lookups.
            WsModuleRegistry.getHandler(it) ?: messageHandlers[it]
        }

        if (handler == null) {
            Logger.w("LocalWebModule", "未知的 WebSocket action=$action")
            // Echoes the request's action with Rsp appended, so action foo is answered as fooRsp;
            // with no action field the reply's action is an empty string.
            val rspAction = if (action != null) "${action}Rsp" else ""
            sendErrorResponse(
                sessionId, rspAction, seq,
                10002,
                buildJsonObject { put("message", "未知 action: $action") }
            )
            return
        }

        // 鉴权拦截
        if (handler.requireAuth) {
            // Authentication is per session: only the flag set by markAuthenticated for this
            // sessionId counts, while the stored token from UserStoreManager only chooses between
            // 10005 and 10004.
            val session = sessions[sessionId]
            if (session == null || !session.isAuthenticated) {
                Logger.w("LocalWebModule", "未认证的连接尝试访问 action=$action, sessionId=$sessionId")
                sendErrorResponse(
                    sessionId, "${action}Rsp", seq,
                    // 如果有 token，说明是已登录但丢失连接状态 (TOKEN_INVALID)
                    // 如果没 token，说明根本没登录 (NOT_LOGGED_IN)

                    if(UserStoreManager.getToken() != null)
                    10005 else 10004,
                    buildJsonObject { put("message", "请先登录") }
                )
                return
            }
        }

        // 协程异步处理业务逻辑
        scope.launch {
            // Runs on the IO scope, so onMessage returns before the handler finishes; handlers for
            // separate messages may run at the same time, and their replies need not follow
            // arrival order.
            try {
                // 执行模块逻辑
                val result = handler.handle(
                    WsMessageContext(sessionId, root, WsSessionManager)
                )

                // 按 handler 返回的结果回包
                sendCommonResponse(
                    sessionId,
                    result.action,
                    seq,
                    result.error, result.data
                )
            } catch (e: Exception) {
                val msg = e.message
                Logger.e("LocalWebModule", "处理 WebSocket 消息异常：$msg, error=$e, seq=$seq")
                // This reply uses an empty action and a null seq, which the response builder
                // replaces with the current time.
                sendErrorResponse(
                    sessionId, "", null,
                    500,
                    buildJsonObject { put("message", "内部错误: ${e.message}") }
                )
            }
        }
    }

    override fun sendCommonResponse(
        sessionId: String,
        action: String,
        seq: Long?,
        errorCode: Int,
        data: JsonObject?
    ) {
        val rsp = buildJsonObject {
            put("action", action)
            // A null seq becomes the current time in milliseconds, so every reply carries a
            // numeric seq; seq and ts are read separately and may differ by a millisecond.
            put("seq", seq ?: System.currentTimeMillis())
            put("error", errorCode)
            put("ts", System.currentTimeMillis())
            // When data is null the field is left out entirely instead of being written as JSON
            // null.
            data?.let { put("data", it) }
        }

        // Returns at once; the write happens later in sendAsync's coroutine, so the caller never
        // learns whether delivery failed.
        sendAsync(sessionId, rsp.toString())
    }

    /**
     * Builds the same envelope as sendCommonResponse; only the errorCode value tells the client
     * that the request failed.
     */
    override fun sendErrorResponse(
        sessionId: String,
        action: String,
        seq: Long?,
        errorCode: Int,
        data: JsonObject?
    ) {
        val errRsp = buildJsonObject {
            put("action", action)
            put("seq", seq ?: System.currentTimeMillis())
            put("error", errorCode)
            put("ts", System.currentTimeMillis())
            if (data != null) {
                put("data", data)
            }
        }

        sendAsync(sessionId, errRsp.toString())
    }

    override fun sendSuccessResponse(sessionId: String, action: String, seq: Long?, data: JsonObject?) {
        val successRsp = buildJsonObject {
            put("action", action)
            put("seq", seq ?: System.currentTimeMillis())
            // Error 0 marks success inside the same envelope that error replies use.
            put("error", 0)
            put("ts", System.currentTimeMillis())
            if (data != null) {
                put("data", data)
            }
        }

        sendAsync(sessionId, successRsp.toString())
    }

    /**
     * 直接向指定 sessionId 发送消息：
     * - 同步发送（在协程中执行）。
     * - 发送失败会自动触发 unregister 清理。
     */
    override suspend fun send(sessionId: String, message: String) {
        // A session that was already removed is skipped silently, so late replies for a closed
        // connection are dropped.
        val socket = sessions[sessionId] ?: return
        try {
            // 协程中直接发送
            socket.session.send(Frame.Text(message))
        } catch (e: Exception) {
            Logger.e("LocalWebModule", "发送 WebSocket 消息失败，sessionId=$sessionId, error=${e.message}")
            // Unregistering also drops any token entries that point at this session.
            unregister(sessionId)
        }
    }

    /**
     * 异步发送：
     * - 对外统一走协程线程（避免阻塞调用方）。
     */
    private fun sendAsync(sessionId: String, message: String) {
        scope.launch {
            Log.d("LocalWebModule", "发送本地网页消息: $message")
            send(sessionId, message)
        }
    }

    /**
     * 广播消息到所有活动会话：
     * - 新建 list 收集发送失败的 sessionId，避免遍历中修改 sessions 导致异常。
     */
    override suspend fun broadcastMessageUpdate(message: String, needAuth: Boolean) {
        Log.d("LocalWebModule", "广播 WebSocket 消息：$message")

        val failedSessions = mutableListOf<String>()

        for ((sessionId, ws) in sessions) {
            // With needAuth true, unauthenticated sessions are skipped and never counted as
            // failures; with false, every registered session is sent the message.
            if (needAuth && !ws.isAuthenticated) continue
            try {
                ws.session.send(Frame.Text(message))
            } catch (e: Exception) {
                Logger.e("LocalWebModule", "广播 WebSocket 消息失败，sessionId=$sessionId, error=${e.message}")
                failedSessions.add(sessionId)
            }
        }

        failedSessions.forEach { sessionId ->
            unregister(sessionId)
        }
    }

    /**
     * [统一通知中心] 根据需求选择通知单点（指定会话）或全量广播。
     */
    override suspend fun notify(
        action: String,
        data: JsonElement,
        needAuth: Boolean,
        sessionId: String?
    ) {

        // Notifications carry only action, data and ts, with no seq or error field, which sets
        // them apart from the reply envelope.
        val rsp = buildJsonObject {
            put("action", action)
            put("data", data)
            put("ts", System.currentTimeMillis())
        }

        val message = rsp.toString()

        // 场景 1：有明确的 sessionId
        if (sessionId != null) {
            // 只有 needAuth=false 时，才无条件直接发送
            if (!needAuth) {
                // Sent without checking authentication; if the session is gone, send simply
                // returns.
                send(sessionId, message)
            } else {
                val socket = sessions[sessionId]
                // 不广播
                // 检查连接是否存在，且需要鉴权时必须已认证
                if (socket != null && socket.isAuthenticated) {
                    send(sessionId, message)
                }
            }
            // A targeted notify never falls back to broadcasting, even when the session is missing
            // or unauthenticated.
            return
        }
        // 场景 2：无 sessionId，进入全量广播逻辑（由 broadcast 内部过滤认证）
        broadcastMessageUpdate(message, needAuth)
    }

    /**
     * 标记指定会话的鉴权状态。
     *
     * @param sessionId 目标会话 ID
     * @param isAuthenticated 是否已认证
     */
    override fun markAuthenticated(sessionId: String, isAuthenticated: Boolean) {
        // Does nothing for an unknown sessionId; the flag lives on the WsSession object, so it is
        // lost when the session is unregistered.
        sessions[sessionId]?.isAuthenticated = isAuthenticated
    }


    /**
     * 回复 pong：
     * - 通过协程调用挂起 send。
     */
    fun sendPong(sessionId: String) {
        // Plain text sent through send, bypassing the JSON envelope; a failed pong write
        // unregisters the session like any other failed send.
        scope.launch {
            // 协程中直接调用挂起方法
            send(sessionId, "pong")
        }
    }

    /**
     * 关闭所有活动的 WebSocket 连接并清空会话表
     */
    fun closeAllConnections(code: Short = 1000, reason: String = "Server shutdown") {
        // The closing work runs in a coroutine, so this returns before any connection is closed or
        // the map is emptied.
        scope.launch {
            // 遍历所有存活的会话并主动关闭
            sessions.entries.toList().forEach { (_, ws) ->
                try {
                    // 发送关闭码，通知客户端服务端已关闭
                    ws.session.close(CloseReason(code, reason))
                } catch (e: Exception) {
                    Logger.e("LocalWebModule", "An error occurred while closing the connection: $e")
                }
            }
            // 清空注册表
            sessions.clear()
            // Cleared after every close attempt, whether it succeeded or threw, so no session or
            // token entry is left once this coroutine ends.
            tokenSessionMap.clear()
            Logger.i("LocalWebModule", "All WebSocket connections have been closed")
        }
    }

}
