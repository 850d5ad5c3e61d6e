/*
 * Keeps one OkHttp WebSocket connection alive for the whole app and moves it through the
 * ConnectionState values. `initialize` must run first. `start` then resolves the server URL and
 * opens a socket. The listener moves the state from NeedRegister to Connected once the register
 * command succeeds, and only then starts a HeartbeatManager. Closures and failures clear
 * `webSocketRef` and schedule a backoff reconnect, which calls `start` again. Outgoing text goes
 * through an unlimited channel drained by a coroutine in `managerScope`, and incoming frames go
 * out through `messageFlow`. Each `start` replaces `managerScope`, and `stop` cancels it, so every
 * coroutine launched in it is tied to one connection attempt.
 */
package com.galrenex.websocket

import android.content.Context
import android.util.Log
import com.galrenex.common.log.Logger
import com.galrenex.common.manager.network.InternetConnectivityChecker
import com.galrenex.websocket.core.ConnectionAwareWebSocketListener
import com.galrenex.websocket.model.ConnectionState
import com.galrenex.websocket.model.WebSocketMessage
import com.galrenex.websocket.utils.ExponentialBackoffPolicy
import com.galrenex.websocket.utils.ServerInfoManager
import java.util.concurrent.CancellationException
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import okhttp3.Dispatcher
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okio.ByteString

/**
 * WebSocket长连接管理类（单例设计）
 * ※自定义关闭码使用[3000,4000)
 */
object WebSocketManager : HeartbeatManager.HeartbeatFailListener {
    private const val TAG = "WebSocketManager"

    //系统级状态码
    const val CLOSE_NORMAL = 3001 //正常断开，不重试
    const val DISCONNECT_GATEWAY = 3002 //强制断开，不重试
    const val MISS_PONG = 3003  //未收到pong，触发公网检测
    const val REGISTER_FAIL = 3004 //register命令发送失败
    //业务级状态码
    const val USER_LOGOUT = 3005 //用户登出
    private const val CONNECTION_TIMEOUT = 10L // 连接超时时间，单位：秒
    private const val FALLBACK_CONNECTION_TIMEOUT = 15000L // 兜底连接超时时间，单位：毫秒

    /**
     * Shared by every connection attempt. The 10-second connect and write limits apply to each
     * socket, while `FALLBACK_CONNECTION_TIMEOUT` is a separate 15000 ms value handed to the
     * listener in `start`.
     */
    private val client = OkHttpClient.Builder()
        .dispatcher(Dispatcher(Executors.newCachedThreadPool()))
        .connectTimeout(CONNECTION_TIMEOUT, TimeUnit.SECONDS)
        .readTimeout(0, TimeUnit.MILLISECONDS) //核心配置：关闭读超时（WebSocket长连接不需要读超时）
        .writeTimeout(CONNECTION_TIMEOUT, TimeUnit.SECONDS)
        .build()

    private lateinit var serverInfoManager : ServerInfoManager
    /**
     * Written only in `start`, so the "开始连接" log prints the previous URL, or null on the first
     * start.
     */
    private var url: String? = null
    /**
     * Holds the socket of the current attempt. Listener callbacks compare their socket with it and
     * ignore stale sockets. `handleClosed` and `handleFailure` clear it with `compareAndSet`, and
     * `stop` clears it with `set(null)`.
     */
    internal val webSocketRef = AtomicReference<WebSocket?>(null)
    /**
     * Counts consecutive failures and is reset to 0 by `handleOpen`. Failures 1–4 raise it to 4,
     * and the fifth sees 4 > 3, resets it and refreshes the server info.
     */
    private var connectFailTime = 0
    /**
     * Null until the first `start`, so every launch in it uses `?.` and logs when no scope exists.
     */
    internal var managerScope: CoroutineScope? = null
    @Volatile
    private var heartbeatManager: HeartbeatManager? = null //变量写入时也要保证线程安全，需要@Volatile
    /**
     * Clears the heartbeat here, which is why `handleClosed` skips the heartbeat stop for
     * MISS_PONG. Closing with MISS_PONG still leads to a reconnect, because that code is not in
     * the no-retry set.
     */
    override fun missPong() {
        Logger.d(TAG, "未及时收到心跳，断开重新连接")
        heartbeatManager?.cleanup()
        heartbeatManager = null
        triggerInternetReachabilityCheck("missPong")
        webSocketRef.get()?.close(MISS_PONG, "未收到pong")
    }

    private var checkInternetJob: Job? = null
    private val checkInternetScope = CoroutineScope(Dispatchers.IO)

    fun triggerInternetReachabilityCheck(reason:String){
        // Locking on the scope makes cancel-then-launch atomic, so a newer call replaces any check
        // still running and at most one check is active.
        synchronized(checkInternetScope) {
            checkInternetJob?.cancel()
            checkInternetJob = checkInternetScope.launch {
                Logger.d(TAG, "未收到心跳包，触发公网连接检测")
                InternetConnectivityChecker.checkInternetReachability(source = reason)
            }
        }
    }

    /**
     * A negative `getNextDelayMs` ends reconnecting (see `scheduleReconnect`). `reset` is called
     * on a successful open and in `stop`.
     */
    private val reconnectPolicy = ExponentialBackoffPolicy(1000L, 60000L, Int.MAX_VALUE)
    // 长连接状态（密封类）
    private val _connectionState = MutableStateFlow<ConnectionState>(ConnectionState.Disconnected())
    val connectionState: StateFlow<ConnectionState> = _connectionState.asStateFlow() //对外暴露只读StateFlow

    // 消息流（使用MutableSharedFlow）
    private val _messageFlow = MutableSharedFlow<WebSocketMessage>(extraBufferCapacity = 64)
    val messageFlow: SharedFlow<WebSocketMessage> = _messageFlow.asSharedFlow() //对外暴露只读SharedFlow

    // 消息发送队列（使用通道）
    internal val messageQueue = Channel<String>(capacity = Channel.UNLIMITED)

    private lateinit var registerSendManager: RegisterSendMananger

    /**
     * `stop` sets this to false. `start` does not set it back; only `setAutoReconnect(true)` does.
     */
    private val autoReconnect = AtomicBoolean(true)
    /**
     * Each entry is added as a header to the handshake request in `start`.
     */
    private var headers: Map<String, String> = mapOf()
    private var initialized = false

    /**
     * 初始化管理器
     */
    fun initialize(context: Context, registerSender: RegisterSendMananger) {
        // `start`, `stop`, `sendMessage` and the state queries log and return early until this
        // sets `initialized`.
        this.serverInfoManager = ServerInfoManager(context)
        //消息队列发送消息
        startMessageQueueProcessor()
        this.initialized = true
        this.registerSendManager = registerSender
    }


    // 消息发送队列处理
    private fun startMessageQueueProcessor() {
        // Runs inside `managerScope`, so the loop ends when `start` or `stop` cancels that scope.
        // Each `start` launches a fresh processor in its new scope.
        this.managerScope?.launch {
            // Suspends while the channel is empty and handles one message at a time, in queue
            // order.
            for (message in messageQueue) {   //消息队列
                try {
                    // Read on every message so that sends always go to the socket of the current
                    // attempt.
                    val currentSocket = webSocketRef.get()
                    if (currentSocket != null) {
                        Log.d(TAG, "发送消息： $message")
                        // `send` returns false when OkHttp cannot enqueue the frame, for example
                        // after close. That message is only logged, not requeued.
                        val success = currentSocket.send(message)
                        if (!success) {
                            Logger.e(TAG, "发送消息失败: $message")
                        } else {
                            Logger.d(TAG, "已发送消息: $message")
                        }
                    } else {
                        Logger.e(TAG, "WebSocket未连接，无法发送消息: $message")
                        // 消息未发送，重新塞回队列
                        delay(1000)
                        messageQueue.send(message)
                    }
                } catch (e: Exception) {
                    // Cancellation is rethrown so that cancelling the scope really stops the loop
                    // instead of being logged as a send error.
                    if (e is CancellationException) {
                        throw e
                    }
                    Logger.e(TAG, "发送消息异常：${e.message}---异常message：$message")
                }
            }
        } ?: Logger.d(TAG, "当前没有可用协程，用来打开消息队列")
    }

    fun start() {
        if (!this.initialized) {
            Logger.d(TAG, "长连接管理类还没有初始化")
            return
        }
        // The state check and the switch to Connecting happen under one lock, so only one
        // concurrent caller proceeds. Disconnected and Reconnecting both fall to the else branch;
        // for example, `scheduleReconnect` sets Reconnecting and then calls this.
        synchronized(this) {
            when (_connectionState.value) {
                is ConnectionState.Connecting -> {
                    Logger.d(TAG, "连接已在进行中，忽略")
                    return
                }
                is ConnectionState.Connected -> {
                    Logger.d(TAG, "已经连接上了，忽略")
                    return
                }
                is ConnectionState.NeedRegister ->{
                    Logger.d(TAG, "正在鉴权，忽略")
                    return
                }else -> {
                    Logger.d(TAG, "开始连接WebSocket: $url")
                    _connectionState.value = ConnectionState.Connecting
                }
            }
        }
        // Cancels the previous attempt's processor, pending emits and any reconnect delay. When
        // this is called from `scheduleReconnect`, it cancels that caller's own scope, but this
        // function does not suspend, so it runs to the end.
        this.managerScope?.cancel()
        // SupervisorJob keeps one failing child from cancelling its siblings, such as the queue
        // processor.
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
        this.managerScope = scope
        scope.launch {
            // Launches into the new `managerScope` as a sibling of this coroutine, not as its
            // child.
            startMessageQueueProcessor() //开启消息队列发送消息
            try {
                val info = serverInfoManager.getServerInfo()
                url = ServerInfoManager.serverInfo2wsUrl(info)
                val request = Request.Builder().url(url!!).apply {
                    headers.forEach { (key, value) ->
                        addHeader(key, value)
                    }
                }.build()
                // Callbacks lock the same monitor, so `handleOpen` cannot run its identity check
                // until `ws` is stored. Otherwise a valid open could be compared against the old
                // socket and ignored.
                synchronized(this@WebSocketManager) {
                    Logger.d(TAG, "开始创建 websocket连接")
                    val listener = createWebSocketListener()
                    val ws = client.newWebSocket(request, listener)
                    Logger.d(TAG, "创建 websocket 连接完成，等待回调。")
                    this@WebSocketManager.webSocketRef.set(ws)
                    listener.startFeedbackTimeoutMonitor(this@WebSocketManager.managerScope!!, ws, FALLBACK_CONNECTION_TIMEOUT)
                }
            } catch (e: Exception) {
                if (e is CancellationException) {
                    throw e
                }
                Logger.e(TAG, "创建WebSocket连接失败: ${e.message}")
                // Setting Disconnected is required, because `scheduleReconnect` returns without
                // doing anything in any other state.
                _connectionState.value = ConnectionState.Disconnected(e)
                scheduleReconnect()
            }
        }
    }

    /**
     * 正常断开连接
     */
    fun stop(code: Int = CLOSE_NORMAL, reason: String = "正常关闭") {
        if (!this.initialized){
            Logger.d(TAG, "长连接管理类还没有初始化")
            return
        }
        Logger.d(TAG, "WebSocket已断开连接: $reason")
        // `managerScope` is cancelled and `webSocketRef` is cleared right after `close`. This
        // socket's later `handleClosed` therefore fails its `compareAndSet` or finds no scope, and
        // no reconnect is scheduled.
        this.managerScope?.cancel()
        this.managerScope = null
        this.heartbeatManager?.cleanup() //清理心跳
        this.heartbeatManager = null
        this.autoReconnect.set(false)
        this.webSocketRef.get()?.close(code, reason)
        this.webSocketRef.set(null)
        this._connectionState.value = ConnectionState.Disconnected(code = code)
        this.reconnectPolicy.reset()
    }

    /**
     * 发送消息
     */
    suspend fun sendMessage(message: String): Boolean {
        if (!this.initialized) {
            Logger.d(TAG, "长连接管理类还没有初始化")
            return false
        }
        if (this.webSocketRef.get() == null) {
            Logger.d(TAG, "长连接对象未创建")
            return false
        }
        //检查状态
        val currentState = _connectionState.value
        // Messages are also accepted in NeedRegister, so text sent during the register step is
        // queued. A true result means queued, not delivered.
        if (currentState is ConnectionState.NeedRegister ||currentState is ConnectionState.Connected) {
            try {
                // An unlimited channel send does not suspend. It throws only if the channel were
                // closed.
                this.messageQueue.send(message)
                return true
            } catch (e: Exception) {
                Logger.e(TAG, "将消息添加到队列失败: ${e.message}")
                return false
            }
        }
        Logger.d(TAG, "长连接未连上")
        return false
    }

    fun isReConnecting(): Boolean {
        if (!this.initialized) {
            Logger.d(TAG, "长连接管理类还没有初始化")
            return false
        }
        return _connectionState.value is  ConnectionState.Reconnecting
    }

    fun isConnected(): Boolean {
        if (!this.initialized) {
            Logger.d(TAG, "长连接管理类还没有初始化")
            return false
        }
        return _connectionState.value is  ConnectionState.Connected
    }

    /**
     * 发送ping消息
     */
    suspend fun sendPing(pingMessage: String = createPingMessage()): Boolean {
        if (!this.initialized) {
            Logger.d(TAG, "长连接管理类还没有初始化")
            return false
        }
        return sendMessage(pingMessage)
    }

    private fun createPingMessage(): String {
        return "ping"
    }

    /**
     * register失败时断开连接，触发重连
     */
    internal fun registerFail() {
        // The close leads to `handleClosed` with REGISTER_FAIL. That keeps the heartbeat object
        // and schedules a reconnect if auto-reconnect is on.
        this.webSocketRef.get()?.close(REGISTER_FAIL, "register指令没有发成功，断掉重连")
    }

    /**
     * 创建监听器
     */
    private fun createWebSocketListener(): ConnectionAwareWebSocketListener {
        return object : ConnectionAwareWebSocketListener() {

            /**
             * Runs on OkHttp's thread after the handshake. It marks the connection as needing
             * registration, resets the backoff and failure count, and runs the register command in
             * `managerScope`.
             */
            override fun handleOpen(webSocket: WebSocket, response: Response) {
                Logger.d(TAG, "WebSocket已连接: code=${response.code}")
                synchronized(this@WebSocketManager) {
                    if (this@WebSocketManager.webSocketRef.get() !== webSocket) {
                        Logger.d(TAG, "onOpen: socket 已不是当前连接，忽略")
                        return
                    }
                    _connectionState.value = ConnectionState.NeedRegister
                }
                reconnectPolicy.reset()
                connectFailTime = 0
                managerScope?.launch{
                    val registerResult = registerSendManager.sendRegisterCMD()
                    if(registerResult.success){
                        // Any earlier heartbeat is stopped first, so two heartbeats never run at
                        // once. The new one uses the server's interval and starts only after the
                        // state becomes Connected.
                        heartbeatManager?.cleanup() //先停掉现有心跳，鉴权成功后，再重新启动心跳
                        heartbeatManager =
                            HeartbeatManager(registerResult.heartbeatIntervalSec)
                        _connectionState.value = ConnectionState.Connected //鉴权完成后，修改状态
                        heartbeatManager?.start() //鉴权完成后，注册心跳
                    }else{
                        registerFail()
                    }
                }?: Logger.d(TAG,"当前没有可用协程，用来发送消息")
            }

            override fun onMessage(webSocket: WebSocket, text: String) {
                Logger.d(TAG, "收到文本消息: $text")
                // Only the exact text "pong" goes to the heartbeat and is not forwarded to
                // `messageFlow`.
                if (text == "pong") {
                    heartbeatManager?.receivePong()
                } else {
                    managerScope?.launch {
                        _messageFlow.emit(WebSocketMessage.Text(text))
                    }?:Logger.d(TAG,"当前没有可用协程，用来给上层消息处理")
                }
            }

            override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
                Logger.d(TAG, "收到二进制消息: ${bytes.size}字节")
                managerScope?.launch {
                    // `toByteArray` copies the bytes, so collectors receive their own array.
                    _messageFlow.emit(WebSocketMessage.Binary(bytes.toByteArray()))
                }?:Logger.d(TAG,"当前没有可用协程，用来给上层消息处理 byte类型")
            }

            override fun handleClosing(webSocket: WebSocket, code: Int, reason: String) {
                Logger.d(TAG, "WebSocket正在关闭: code=$code, reason=$reason")
                // Echoes the peer's code so the close handshake completes and `handleClosed`
                // follows.
                webSocket.close(code, reason)
            }

            override fun handleClosed(webSocket: WebSocket, code: Int, reason: String) {
                synchronized(this@WebSocketManager) {
                    Logger.d(TAG, "WebSocket已关闭: code=$code, reason=$reason")
                    // `compareAndSet` both checks that this is the current socket and clears it in
                    // one step.
                    if (!this@WebSocketManager.webSocketRef.compareAndSet(webSocket, null)) {
                        Logger.d(TAG, "onClosed: socket 已不是当前连接，忽略")
                        return
                    }
                    //未收到pong或register失败导致的关闭，不在这里停止心跳
                    if (code!= MISS_PONG && code!= REGISTER_FAIL){
                        this@WebSocketManager.heartbeatManager?.stop()
                        this@WebSocketManager.heartbeatManager = null
                    }
                    this@WebSocketManager._connectionState.value = ConnectionState.Disconnected(code = code)
                    // Only CLOSE_NORMAL and DISCONNECT_GATEWAY stop retries here. For example,
                    // USER_LOGOUT (3005) still reconnects while `autoReconnect` is true. The
                    // launch is needed because `scheduleReconnect` suspends.
                    if (code != CLOSE_NORMAL && code != DISCONNECT_GATEWAY && autoReconnect.get()) {
                        this@WebSocketManager.managerScope?.launch{
                            this@WebSocketManager.scheduleReconnect()
                        }?:Logger.d(TAG,"当前没有可用协程，用来在关闭时重试连接")
                    }
                }
            }

            override fun handleFailure(
                webSocket: WebSocket, t: Throwable, response: Response?
            ){
                synchronized(this@WebSocketManager) {
                    // Ignores failures of sockets that `stop` or a newer attempt has already
                    // replaced.
                    if (!this@WebSocketManager.webSocketRef.compareAndSet(webSocket, null)) {
                        Logger.d(TAG, "onFailure: socket 已不是当前连接，忽略：t=${t.message}")
                        return
                    }
                    Logger.e(TAG, "WebSocket连接失败: ${t.message} : $t")
                    this@WebSocketManager.heartbeatManager?.stop()
                    this@WebSocketManager.heartbeatManager = null
                    this@WebSocketManager._connectionState.value =  ConnectionState.Disconnected(t)
                    this@WebSocketManager.managerScope?.launch {
                        // Refreshes the server info on every fifth consecutive failure, so the
                        // next `getServerInfo` can yield a different URL.
                        if (this@WebSocketManager.connectFailTime > 3){
                            this@WebSocketManager.connectFailTime = 0
                            this@WebSocketManager.serverInfoManager.refreshServerInfo()
                        }else{
                            this@WebSocketManager.connectFailTime++
                        }
                        if (this@WebSocketManager.autoReconnect.get())
                            this@WebSocketManager.scheduleReconnect()
                    } ?: Logger.d(TAG, "当前没有可用协程，用来重试连接")
                }
            }
        }
    }

    //重连机制
    private suspend fun scheduleReconnect() {
        // Only Disconnected passes this guard. A second concurrent call sees Reconnecting and
        // returns, so at most one reconnect is pending.
        val currState = this._connectionState.value
        if (currState !is ConnectionState.Disconnected) {
            Logger.d(TAG, "长连接不在 Disconnected 状态时，不应该调度重连，当前连接状态: $currState")
            return
        }
        if (!this.autoReconnect.get()) {
            Logger.d(TAG,"自动重连已禁用，不重连")
            return
        }
        val delayMs = this.reconnectPolicy.getNextDelayMs()
        if (delayMs < 0) { // 小于0表示重试次数已用完
            Logger.e(TAG,"已达到最大重试次数，停止重连")
            return
        }
        // Reconnecting also makes `isReConnecting` true and lets `start` pass its state check
        // after the delay.
        this._connectionState.value = ConnectionState.Reconnecting(this.reconnectPolicy.currentAttempt)
        Logger.d(TAG,"计划${delayMs}毫秒后重连")
        // The delay is cancelled if `stop` or another `start` cancels `managerScope`.
        delay(delayMs)
        // 延迟期间可能已经连上，连上则不再重连
        if (this._connectionState.value is ConnectionState.Connected){
            return
        }
        Logger.d(TAG,"开始第${this.reconnectPolicy.currentAttempt}次重连")
        this.start()
    }

    fun setAutoReconnect(enable: Boolean) {
        this.autoReconnect.set(enable)
        Logger.d(TAG,"自动重连已${if (enable) "启用" else "禁用"}")
    }


    /**
     * Returned by `sendRegisterCMD`. The interval is passed to `HeartbeatManager` unchanged.
     */
    data class RegisterResult(
        val success:Boolean, //鉴权状态
        val heartbeatIntervalSec:Int //服务器返回用来表示发心跳包的时间间隔
    )
    /**
     * Supplied through `initialize` and called once per successful open from `handleOpen`.
     */
    interface RegisterSendMananger{
        suspend fun sendRegisterCMD(): WebSocketManager.RegisterResult
    }
}
