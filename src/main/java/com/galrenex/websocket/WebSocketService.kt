/*
 * Runs as an Android lifecycle service that carries the device's request and reply traffic over a
 * long-lived WebSocket connection managed by WebSocketManager. Each outgoing request gets a
 * sequence number and a CompletableDeferred stored in pendingRequests under that number. The
 * request is then serialized with Gson, sent, and awaited with a timeout; failures come back as a
 * JSON object holding only an error code. Incoming messages of five types are registered with
 * MessageProcessor against this service, and handle routes each type to its handler object. Start,
 * stop and restart intents wire the user's login flow to connect and disconnect, and onDestroy
 * fails every request still pending.
 */
package com.galrenex.websocket

import android.content.Context
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import android.util.Log
import androidx.lifecycle.LifecycleService
import androidx.lifecycle.lifecycleScope
import com.galrenex.common.log.Logger
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.manager.wifi.ConnectionStateMonitor
import com.galrenex.common.repository.DeviceRepository
import com.galrenex.common.repository.UserRepository
import com.galrenex.common.service_manager.ConnectStatusCallback
import com.galrenex.common.service_manager.GatewayApiInfo
import com.galrenex.common.service_manager.IWebSocketService
import com.galrenex.common.service_manager.IWebSocketService.ReportType
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.common.setting_config.SystemSettingManager
import com.galrenex.common.static_message.StaticDataManager
import com.galrenex.common.utils.JsonUtils.toMap
import com.galrenex.websocket.async_resp.AsyncResponseManager
import com.galrenex.websocket.handler.NotifyHandler
import com.galrenex.websocket.handler.RelationalHandler
import com.galrenex.websocket.handler.SubDeviceHandler
import com.galrenex.websocket.handler.UpdateHandler
import com.galrenex.websocket.handler.UpgradeHandler
import com.galrenex.websocket.model.ConnectionState
import com.galrenex.websocket.utils.SequenceGenerator
import com.google.gson.Gson
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Serves as the register-command source for WebSocketManager, the message handler for
 * MessageProcessor, and the IWebSocketService implementation used through the binder.
 */
class WebSocketService : LifecycleService(), WebSocketManager.RegisterSendMananger,
    MessageProcessor.MessageHandler , IWebSocketService {

    /**
     * Created once per service instance and returned from every onBind call.
     */
    private val binder = WebSocketServiceBinder(this)

    /**
     * Lazy, so it is only built when stopWebSocketService or cleanup first unregisters it.
     */
    private val connectionMonitor by lazy { ConnectionStateMonitor(this) }

    internal val messageProcessor = MessageProcessor()

    /**
     * Keyed by the sequence string that both sendMessage and sendGatewayMessage add to their
     * payloads. In this class, an entry is removed only when a send fails, a wait times out, or
     * cleanup runs.
     */
    internal val pendingRequests = ConcurrentHashMap<String, CompletableDeferred<JSONObject>>()

    private val isRecovering = AtomicBoolean(false)

    /**
     * SupervisorJob keeps one failed child, such as a login collector, from cancelling the
     * listeners below; cancelling the scope in onDestroy stops them all.
     */
    private val serviceScope = CoroutineScope(Dispatchers.IO +SupervisorJob())


    // 长连接状态监听器
    private val connectStatusListener: Job = serviceScope.launch {
        // Starts when the service object is constructed, so the firmware report fires on every
        // transition into Connected, including reconnects.
        WebSocketManager.connectionState.collectLatest {
            Logger.d(TAG,"====长连接状态变化 $it====")
            if (it is ConnectionState.Connected) {
                reportNSPanelProFirmwareVersion()
            }
        }
    }

    /**
     * A new MessageCollector bound to this service is created for each incoming message.
     */
    private val messageListener: Job = serviceScope.launch {
        WebSocketManager.messageFlow.collect { message ->
            MessageCollector(this@WebSocketService).emit(message)
        }
    }

    /**
     * Lets in-process clients that bind to the service reach this exact instance.
     */
    class WebSocketServiceBinder(private val mWebSocketService: WebSocketService) : Binder() {
        val service: WebSocketService get() {
            return mWebSocketService
        }
    }


    /**
     * Returns an unsubscribe function. The collector also stops on its own when lifecycleScope
     * ends with the service.
     */
    override fun registerConnectStatusListener(callback: ConnectStatusCallback): () -> Unit {
        Logger.d(TAG," 监听长连接状态  : $callback")
        // The callback is destructured into its connected and disconnected functions.
        val (connected, disconnected) = callback

        // collectLatest cancels a still-running callback when a newer state arrives. States other
        // than Connected and Disconnected are ignored.
        val job =  lifecycleScope.launch {
            WebSocketManager.connectionState.collectLatest {
                when(it){
                    is ConnectionState.Disconnected -> {
                        disconnected()
                    }
                    is ConnectionState.Connected -> {
                        connected()
                    }

                    else -> {
                    }
                }
            }
        }

        // Calling the returned lambda more than once is harmless, because cancelling a finished
        // Job does nothing.
        return {
            job.cancel()
            Unit
        }
    }


    override fun onCreate() {
        super.onCreate()
        Logger.d(TAG, "WebSocketService created")
        // Handlers are registered before WebSocketManager is initialized, so messages that arrive
        // right after initialization already have a route.
        registerMessageHandler()
        WebSocketManager.initialize(applicationContext,this)
    }

    /**
     * All five types point at this service, and handle dispatches on the same type strings, so a
     * type added here also needs a branch in handle.
     */
    private fun registerMessageHandler(){
        // 注册默认处理器
        messageProcessor.registerHandler("update", this)
        messageProcessor.registerHandler("relational", this)
        messageProcessor.registerHandler("notify", this)
        messageProcessor.registerHandler("subDevice", this)
        messageProcessor.registerHandler("upgrade", this)
    }

    /**
     * Converts a map recursively for org.json. For example, mapOf("a" to listOf(1, null)) becomes
     * {"a":[1,null]}.
     */
    fun Map<String, Any?>.toJsonObject(): JSONObject {
        val json = JSONObject()
        for ((key, value) in this) {
            json.put(key, toJsonCompatible(value))
        }
        return json
    }

    /**
     * Nested maps are assumed to have String keys; the unchecked cast means any other key type is
     * only found out when the map is used.
     */
    private fun toJsonCompatible(value: Any?): Any? {
        return when (value) {
            null -> JSONObject.NULL
            is Map<*, *> -> {
                @Suppress("UNCHECKED_CAST")
                (value as Map<String, Any?>).toJsonObject()
            }
            is List<*> -> {
                val array = JSONArray()
                for (item in value) {
                    array.put(toJsonCompatible(item))
                }
                array
            }
            else -> value // 基本类型、String、Boolean 等 OK
        }
    }




    /**
     * Sends a relational query about another device. "id" is the target device, "deviceid" is this
     * device's own ID, and the target's apikey is taken from the local repository. A device
     * missing from the repository throws.
     */
    override suspend fun sendRelationalRequest(
        deviceid: String,
        queryParams: Map<String, Any>
    ) : Map<String,Any> {
        return withContext(Dispatchers.IO) {
            val deviceRepository = DeviceRepository.getInstance(applicationContext)


            val deviceEntity = deviceRepository.getDeviceById(deviceid) ?: throw Exception("not have this device")
            val paramsMap = mapOf(
                "action" to "relational",
                "id" to deviceid,
                "apikey" to deviceEntity.apikey,
                "deviceid" to StaticDataManager.getDeviceID(),
                "params" to queryParams,
            )

            val response = sendMessage(paramsMap)

            val resultMap = mutableMapOf<String,Any>()

            // The error value is compared as a boxed object, so only an integer 0 counts as
            // success.
            val result = response.has("error") && response.get("error") == 0

            resultMap["error"] = response.get("error")

            // "config" is copied into the result only on success. For example,
            // {"error":0,"config":{...}} gives both keys, while {"error":4001} gives only the
            // error.
            if(result && response.has("config")){

                val configObj = response.getJSONObject("config")

                resultMap["config"] = configObj.toMap()
            }

            resultMap
        }
    }

    /**
     * Sends the same relational request shape, but on success mirrors the change into
     * DeviceStatusManager and returns 0. On failure it returns the server's error code, or 4000 or
     * 4001 from the local fail responses.
     */
    override suspend fun requestRelationalDeviceStatusChange(
        deviceid: String,
        queryParams: Map<String, String>,
        newState: Map<String, String>?
    ): Int {
        return withContext(Dispatchers.IO) {
            val deviceRepository = DeviceRepository.getInstance(applicationContext)


            val deviceEntity = deviceRepository.getDeviceById(deviceid) ?: throw Exception("not have this device")

            val paramsMap = mapOf(
                "action" to "relational",
                "id" to deviceid,
                "apikey" to deviceEntity.apikey,
                "deviceid" to StaticDataManager.getDeviceID(),
                "params" to queryParams,
            )


            val response = sendMessage(paramsMap)

            val result = response.has("error") && response.get("error") == 0

            // When newState is null, the query parameters themselves are stored as the new status.
            val currentState = newState ?: queryParams

            if(result){
                DeviceStatusManager.updateStatusProperties(deviceid,currentState)
                0
            }else{
                response.getInt("error")
            }
        }
    }

    /**
     * The whole gateway action runs on the IO dispatcher and is given this service, so it can
     * reach the gateway send path below.
     */
    override suspend fun requestViaGateway(
        apiInfo: GatewayApiInfo,
        timeoutMs: Int
    ): JSONObject {
        return withContext(Dispatchers.IO){
            RequestViaGatewayAction(timeoutMs, apiInfo, this@WebSocketService)()
        }
    }
    /**
     * Puts the sequence under "seq" rather than "d_seq" and adds no userAgent. The wait is the
     * caller's timeout plus two seconds; for example, timeoutMs = 5000 waits up to 7000 ms before
     * returning error 4001.
     */
    internal suspend fun sendGatewayMessage(data: Map<String, Any?>, timeoutMs: Int): JSONObject  {
        val sequence = SequenceGenerator.next()
        val deferred = CompletableDeferred<JSONObject>()
        return try {
            // 将sequence添加到请求数据中
            val requestData = data.toMutableMap().apply {
                put(SEQ, sequence)
            }

            // Registered before sending, so a reply that arrives immediately still finds its
            // deferred.
            pendingRequests[sequence] = deferred

            val jsonMessage = Gson().toJson(requestData)
            Log.d(TAG, "发送 gateway 请求: $jsonMessage")

            // 发送消息
            val sent = WebSocketManager.sendMessage(jsonMessage)
            if (!sent) {
                pendingRequests.remove(sequence)
                // A non-local return from the function, so the timeout wait is skipped.
                return createFailResponse(ERROR_WEBSOCKET_SEND_FAIL)
            }

            withTimeout(timeoutMs + 2000L) {
                deferred.await()
            }

        }catch (e: TimeoutCancellationException){
            Logger.e(TAG,"gateway 请求 $sequence 超时")
            pendingRequests.remove(sequence)
            createFailResponse(ERROR_WEBSOCKET_SEND_TIMEOUT)
        }catch (e:Exception){
            Logger.e(TAG,"gateway 请求 $sequence 异常 $e")
            throw e
        }
    }


    /**
     * Builds an upload for the given device, with the action string taken from the report type.
     * Types outside the four mapped ones send only the apikey, deviceid and extra fields, with no
     * action or params.
     */
    override suspend fun reportDeviceMessage(
        deviceid: String,
        actionType: ReportType,
        params: Map<String, Any?>,
        extra: Map<String, Any>?
    ): JSONObject {
        return withContext(Dispatchers.IO){
            val deviceRepository = DeviceRepository.getInstance(applicationContext)
            val deviceEntity = deviceRepository.getDeviceById(deviceid)
            val cmd =  when(actionType){
                ReportType.SubDevice ->{
                    "subDevice"
                }
                ReportType.Update ->{
                    "update"
                }
                ReportType.Relational ->{
                    "relational"
                }
                ReportType.ReportSubDevice ->{
                    "reportSubDevice"
                }
                else -> ""
            }
            // 设备自身的apikey优先，其次用用户的apikey
            val userApikey = UserRepository.getInstance(applicationContext).getUserInfo()?.apikey
            // A blank device apikey is treated like a missing one. If the user's key is also null
            // or blank, 4000 is returned and nothing is sent.
            val apikey = deviceEntity?.apikey?.takeIf { it.isNotBlank() } ?: userApikey
            if (apikey.isNullOrBlank()) {
                Logger.d(TAG,"apiKey为空")
                return@withContext createFailResponse(ERROR_WEBSOCKET_SEND_FAIL)
            }
            val data = mutableMapOf<String,Any>()
            data["apikey"] = apikey
            data["deviceid"] = deviceid
            when(actionType){
                ReportType.SubDevice,ReportType.Update,ReportType.ReportSubDevice,ReportType.Relational ->{
                    data["action"] = cmd
                    data["params"] = params
                }
                else -> {

                }
            }

            // Merged last, so extra entries can overwrite apikey, deviceid, action or params.
            if(extra != null){
                data.putAll(extra)
            }

            sendMessage(data)
        }
    }

    /**
     * Only hands the reply to AsyncResponseManager; nothing is sent over the socket from here.
     */
    override suspend fun sendAsynRespResponse(
        deviceId: String,
        requestProtocol: String,
        responseParams: Map<String, *>
    ): Boolean {
        return AsyncResponseManager.resolvePendingRequest(deviceId,requestProtocol,responseParams)
    }

    /**
     * Shared send path for device requests. It adds "d_seq" and "userAgent" over any caller values
     * of the same keys, and waits up to REQUEST_TIMEOUT (10 s) for the matching reply.
     */
    private suspend fun sendMessage(data: Map<String, Any?>): JSONObject {
        val sequence = SequenceGenerator.next()
        val deferred = CompletableDeferred<JSONObject>()
        return try {

            // 将sequence添加到请求数据中
            val requestData = data.toMutableMap().apply {
                put(D_SEQ, sequence)
                put("userAgent", "device")
            }

            pendingRequests[sequence] = deferred

            val jsonMessage = Gson().toJson(requestData)
            // The apikey is removed only from the logged copy; the sent message still contains it.
            Log.d(TAG, "发送请求: ${Gson().toJson(requestData - "apikey")}")

            // 发送消息
            val sent = WebSocketManager.sendMessage(jsonMessage)
            if (!sent) {
                pendingRequests.remove(sequence)
                return createFailResponse(ERROR_WEBSOCKET_SEND_FAIL)
            }

            withTimeout(REQUEST_TIMEOUT) {
                deferred.await()
            }

        }catch (e: TimeoutCancellationException){
            Logger.e(TAG,"发送消息 $sequence 超时 $e")
            pendingRequests.remove(sequence)
            createFailResponse(ERROR_WEBSOCKET_SEND_TIMEOUT)
        }catch (e:Exception){
            Logger.e(TAG,"发送消息 $sequence 异常 $e")
            throw e
        }
    }

    /**
     * Uses the same "error" key as server replies, so callers can check success the same way for
     * local and remote failures.
     */
    private fun createFailResponse(code: Int): JSONObject {
        return JSONObject().put("error", code)
    }



    /**
     * Maps user info to a login boolean through StartWebSocketServiceMapFlow. Only the resulting
     * true or false chooses connecting or disconnecting.
     */
    private fun startWebSocketService(){
        Logger.d(TAG, "开始启动WebSocket服务")

        val userInfoFlow = UserRepository.getInstance(applicationContext).getUserInfoFlow()
        val loginFlow = StartWebSocketServiceMapFlow(userInfoFlow)

        // Login state drives the connection: a user with an apikey connects, a blank apikey disconnects;
        // each call adds another collector to serviceScope.
        serviceScope.launch(Dispatchers.IO) {
            loginFlow.collect { isLogin ->
                if (isLogin) {
                    connectIfNeeded()
                } else {
                    disconnectIfNeeded()
                }
            }
        }

    }


    /**
     * Also invoked first on restart, so the login collectors of earlier starts are not cancelled
     * here; only the connection and the monitor are affected.
     */
    private fun stopWebSocketService() {
        disconnectIfNeeded()
        connectionMonitor.unregister()
    }

    /**
     * Holds the service lock, so this check-then-start never overlaps with disconnectIfNeeded.
     * Auto-reconnect is re-enabled even when a connection or reconnect is already in progress, and
     * start is skipped in that case.
     */
    internal fun connectIfNeeded(){
        synchronized(this) {
            WebSocketManager.setAutoReconnect(true)
            if (!WebSocketManager.isConnected() && !WebSocketManager.isReConnecting()) {
                //重新连接WebSocket
                Logger.d(TAG, "尝试连接WebSocket")
                WebSocketManager.start()
            }
        }
    }

    /**
     * Auto-reconnect is turned off whether or not a connection is open; stop is called only while
     * connected, using a normal-close code by default.
     */
    internal fun disconnectIfNeeded(code: Int = WebSocketManager.CLOSE_NORMAL,reason: String = "正常关闭"){
        synchronized(this) {
            WebSocketManager.setAutoReconnect(false)
            if (WebSocketManager.isConnected()) {
                // 断开连接
                WebSocketManager.stop(code,reason)
            }
        }
    }



    /**
     * A null intent or an unknown action falls to the empty branch. START_NOT_STICKY is returned
     * for every action.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)

        // 处理自定义Intent动作
        Logger.d(TAG,"onStartCommand: ${intent?.action}")
        when (intent?.action) {
            STOP_SERVICE -> {
                // 处理停止服务的逻辑
                Logger.d(TAG, "收到停止服务的action")
                stopWebSocketService()
            }
            START_SERVICE -> {
                Logger.d(TAG, "收到开始服务的action")
                startWebSocketService()
                // 处理启动服务的逻辑
            }
            // A restart is a stop followed by a fresh start, which reads login state again.
            ACTION_RESTART_SERVICE -> {
                Logger.d(TAG,"服务重启")
                stopWebSocketService()
                startWebSocketService()
            }
            else -> {
            }
        }
        return START_NOT_STICKY
    }




    /**
     * Every exception is caught and logged, so onDestroy still goes on to cancel the scope and
     * call super.
     */
    private fun cleanup() {
        try {
            connectionMonitor.unregister()

            messageProcessor.cleanup()

            // Waiters in sendMessage or sendGatewayMessage get a CancellationException, which
            // their generic catch logs and rethrows to their callers.
            pendingRequests.forEach { (_, deferred) ->
                if(!deferred.isCompleted) {
                    deferred.completeExceptionally(CancellationException("WebSocket服务已关闭"))
                }
            }
            pendingRequests.clear()

        }catch (e:Exception){
            Log.e(TAG,"清理资源失败",e)
        }
    }

    /**
     * The order is: disconnect, fail pending requests, cancel the listener coroutines, then let
     * LifecycleService end lifecycleScope in super.onDestroy.
     */
    override fun onDestroy() {
        Logger.d(TAG, "WebSocketService destroyed")
        // 停止连接监听
        stopWebSocketService()
        cleanup()
        serviceScope.cancel()
        super.onDestroy()
    }


    /**
     * Built from the device's own stored identity, with a seconds timestamp and protocol version
     * 7, and sent through the same sendMessage path with a 10 s timeout.
     */
    override suspend fun sendRegisterCMD(): WebSocketManager.RegisterResult {
        val registerCmd = mapOf(
            "action" to "register",
            "deviceid" to StaticDataManager.getDeviceID(),
            "apikey" to StaticDataManager.getDeviceKey(),
            "chipid" to StaticDataManager.getChipID(),
            "ts" to generateRegisterTimestamp(),
            "version" to 7,
            "model" to StaticDataManager.getModel(),
            "romVersion" to StaticDataManager.getRomVersion()
        )

        val registerResponse = sendMessage(registerCmd)

        Log.d(TAG,"sendRegisterCMD > registerResponse=$registerResponse")

        // hbInterval falls back to 145 when config or the field is missing or not positive. For
        // example, 0 gives 145 and 120 gives 120.
        val hbInterval = registerResponse.optJSONObject("config")?.optInt("hbInterval",145)?.takeIf { it > 0 } ?: 145

        // Error 415 unpairs a paired gateway, if there is one, and restores system settings; the
        // result is then still reported as a failed register.
        if(registerResponse.has("error") && registerResponse.get("error") == 415){
            Logger.d(TAG,"脱机时，APP 发了删除设备指令。")
            if(ServiceManager.zigbeeService?.getHasPairedGateway() == true){
                Log.i(TAG,"解绑配对网关")
                ServiceManager.zigbeeService?.unPairGateway()
            }
            SystemSettingManager.restoreNsPro()
        }

        // Success requires an integer error of exactly 0, so a timeout (4001) or send failure
        // (4000) reports false along with the heartbeat interval.
        val isSuccess = registerResponse.has("error") && registerResponse.get("error") == 0
        return WebSocketManager.RegisterResult(isSuccess,hbInterval)
    }

    /**
     * Unix time in whole seconds as a string; for example, 12345678 ms gives "12345".
     */
    private fun generateRegisterTimestamp(): String {
        val timestamp = System.currentTimeMillis() / 1000
        return timestamp.toString()
    }


    /**
     * The message text is parsed as a JSON object before dispatch, so invalid JSON throws here.
     * The notify and relational branches always return null, while the other handlers' results are
     * passed back.
     */
    override suspend fun handle(
        type: String,
        message: String
    ): String? {
        val jsonObject = JSONObject(message)
        return when (type) {
            "notify" -> {
                NotifyHandler.handleMessage(this, jsonObject)
                null
            }
            "update" -> UpdateHandler.handleMessage(this, jsonObject)
            "subDevice" -> SubDeviceHandler.handleMessage(this, jsonObject)
            "relational" -> {
                RelationalHandler.handleMessage(this, jsonObject)
                null
            }
            "upgrade" -> UpgradeHandler.handleMessage(this, jsonObject)
            else -> null
        }
    }


    /**
     * The listener is wrapped in an adapter before registration; the returned string is whatever
     * SubDeviceHandler gives back for it.
     */
    override fun registerSubDeviceHandlerListener(
        action: String,
        listener: IWebSocketService.SubDeviceHandlerListener
    ): String {
        return SubDeviceHandler.registerSubDeviceHandlerListener(action, SubDeviceHandlerListenerAdapter(listener))
    }

    override fun registerSubDeviceHandlerResultListener(
        action: String,
        listener: IWebSocketService.SubDeviceHandlerResultListener
    ): String {
        return SubDeviceHandler.registerSubDeviceHandlerResultListener(action, SubDeviceHandlerResultListenerAdapter(listener))
    }

    /**
     * The super call is kept for LifecycleService's own bind handling, but its result is replaced
     * by this binder.
     */
    override fun onBind(intent: Intent): IBinder? {
        super.onBind(intent)
        Logger.i(TAG, "WebSocketService bind 完毕")
        return binder
    }

    /**
     * Reads WebSocketManager's state at call time only.
     */
    override fun isConnected(): Boolean {
        return WebSocketManager.isConnected()
    }

    /**
     * When not connected, the block is dropped rather than queued. When connected, it runs on IO
     * in lifecycleScope, so it ends with the service.
     */
    override fun trySyncEweLinkCloud(block: suspend () -> Unit) {
        if(isConnected()) {
            lifecycleScope.launch(Dispatchers.IO) {
                block()
            }
        }
    }

    /**
     * Sends an Update report for this device, with both fwVersion and appVersion set from the app
     * version name.
     */
    override fun reportNSPanelProFirmwareVersion(){
        trySyncEweLinkCloud {
            reportDeviceMessage(
                StaticDataManager.getDeviceID(),
                ReportType.Update, mapOf(
                    "fwVersion" to StaticDataManager.getAppVersionName(),
                    "appVersion" to StaticDataManager.getAppVersionName(),
                    "sysVersion" to StaticDataManager.getRomVersion(),
                    "cubeVersion" to StaticDataManager.getCubeVersion()
                )
            )
        }
    }

    companion object {
        internal const val TAG = "WebSocketService"
        const val ACTION_RESTART_SERVICE = "com.galrenex.websocket.RESTART_SERVICE"

        // WebSocketService相关action常量
        const val STOP_SERVICE = "com.galrenex.websocket.STOP_SERVICE"
        const val START_SERVICE = "com.galrenex.websocket.START_SERVICE"

        /**
         * Key for the sequence in device requests, while SEQ is used for gateway requests; both
         * index the same pendingRequests map.
         */
        internal const val D_SEQ = "d_seq"
        internal const val SEQ = "seq"

        /**
         * In milliseconds, used only by sendMessage.
         */
        private const val REQUEST_TIMEOUT = 10000L

        private const val ERROR_WEBSOCKET_SEND_FAIL = 4000

        /**
         * 4001: the timeout code sits next to the send-failure code 4000.
         */
        private const val ERROR_WEBSOCKET_SEND_TIMEOUT = ERROR_WEBSOCKET_SEND_FAIL + 1

        /**
         * Built once when the companion is initialized, so the user-agent carries the app version
         * read at that moment.
         */
        internal val DEFAULT_GATEWAY_HEADERS = mapOf(
            "Content-Type" to "application/json; charset=utf-8",
            "user-agent" to "NSPanelPro_${StaticDataManager.getAppVersionName()}"
        )



        /**
         * 停止WebSocket服务
         */
        fun stopService(context: Context) {
            // Context.stopService ends the service through onDestroy rather than onStartCommand,
            // so teardown happens there and the action set here is not what triggers it.
            val intent = Intent(context, WebSocketService::class.java).apply {
                action = STOP_SERVICE
            }
            context.stopService(intent)
            Log.d(TAG, "服务停止请求已发送")
        }
    }
}
