/*
 * Bridges the app, a local web page and an MQTT-based middleware to link a Home Assistant
 * instance, sign in through OAuth and sync its entities to Matter. Incoming requests validate
 * their inputs, store the HA connection details through HAToMatterRepository, then send a
 * TopicHandler request and turn the ResponseBody into a result map, list or flag. initialize must
 * run first: it starts the shared MQTT client and watches the WebSocket service so
 * HAToMatterTransport reports status each time that service connects. destroy undoes this, and the
 * listener disposer is only read or replaced under a lock on this object.
 */
package com.galrenex.synchatomatter.business

import android.content.Context
import android.util.Log

import androidx.lifecycle.LifecycleCoroutineScope

import com.galrenex.common.eventbus.HAWsEventBus
import com.galrenex.common.log.Logger
import com.galrenex.common.model.HADevice
import com.galrenex.common.model.HAInfo
import com.galrenex.common.mqtt.MqttManager
import com.galrenex.common.service_manager.ConnectStatusCallback
import com.galrenex.common.service_manager.IWebSocketService
import com.galrenex.common.service_manager.MqttResponse
import com.galrenex.common.service_manager.ServiceBindStateListener
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.common.service_manager.ServiceType
import com.galrenex.common.setting_config.SystemSettingManager
import com.galrenex.common.static_message.StaticDataManager
import com.galrenex.synchatomatter.model.ResponseBody
import com.galrenex.synchatomatter.model.SyncDeviceResult
import com.galrenex.synchatomatter.mqtt.MqttClientInfo
import com.galrenex.synchatomatter.mqtt.TopicHandler
import com.galrenex.synchatomatter.mqtt.distributeMessage
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.util.UUID

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.json.JSONObject

object HAToMatterManager {

    private const val TAG = "HAToMatterManager"

    /**
     * 是否已初始化
     */
    private var initialized = false

    /**
     * 立方体上线
     */
    var isCubeOnline = false

    /**
     * Kept apart from initialized so the bind listener is registered once, and destroy can clear
     * it after unregistering.
     */
    private var isServiceBindListenerRegistered = false
    /**
     * Unregisters the current connect-status callback when called; null when no callback is
     * registered.
     */
    private var connectStatusListenerDisposer: (() -> Unit)? = null

    /**
     * 初始化：
     * 1. 内部初始化 mqtt
     * 2. 注册服务绑定生命周期监听器
     */
    fun initialize(lifecycleScope: LifecycleCoroutineScope) {
        // A repeated call returns here, so a second MQTT launch or a second bind listener cannot
        // happen.
        if (initialized) {
            Logger.d(TAG, "HAToMatterManager 已经初始化")
            return
        }
        initialized = true

        // The MQTT client runs in the caller's lifecycle scope, so it is cancelled with that
        // lifecycle.
        lifecycleScope.launch { mqttManager.launchMqtt() }

        /**
         * 注册服务绑定生命周期监听器
         */
        if (!isServiceBindListenerRegistered) {
            isServiceBindListenerRegistered = true // 防止重复调用
            ServiceManager.registerServiceBindStateListener(ServiceType.WebSocketService, websocketServiceBindStateListener)
        }
    }

    /**
     * 长连接服务连接状态监听绑定器
     */
    private val websocketServiceBindStateListener = object : ServiceBindStateListener {
        // Runs each time the WebSocket service binds, including rebinding after an unbind.
        override fun onBound() {
            try {
                synchronized(this@HAToMatterManager) {
                    // Disposes any earlier callback first, so a rebind never leaves two callbacks
                    // each reporting on connect.
                    connectStatusListenerDisposer?.invoke()
                    // Throws when the service is not yet set; the catch below logs it and no
                    // callback is registered for this bind.
                    connectStatusListenerDisposer = ServiceManager.webSocketService!!.registerConnectStatusListener(
                        ConnectStatusCallback({
                            Logger.i(TAG, "存在长连接，开始上报 HA 同步 Matter 相关状态协议")
                            HAToMatterTransport.connectedReport()
                        })
                    )
                }
            } catch (e: Exception) {
                Logger.d(TAG, "长连接连接状态监听绑定失败：$e")
            }
        }

        // Removes the connect callback so no reports are sent while the service is unbound.
        override fun onUnbound() {
            synchronized(this@HAToMatterManager) {
                connectStatusListenerDisposer?.invoke()
                connectStatusListenerDisposer = null
            }
        }
    }

    /**
     * mqtt client id
     */
    private fun getClientId(context: Context): String {
        // http://${currentEZHomeIp}:${serverPort}
        val activeIPv4 = SystemSettingManager.getActiveIPv4(context)
        // A missing open-server service or port throws here, and every caller's catch turns this
        // into its failure result.
        val serverPort = ServiceManager.openServerService?.getServerPort()
            ?: error("serverPort 为 null")
        // This one string is both the MQTT client id and the base of every OAuth redirect URI
        // built below.
        return "http://$activeIPv4:$serverPort"
    }

    /**
     * HA Info Response Body
     * {
     *  "connectStatus": 1
     *  "redirectUrl" : "https://127.0.0.1:8586/home-assistant/code/app"
     * }
     */
    suspend fun handleHAInfo(context: Context, params: JSONObject): Map<String, Any>? {
        // Every failure, including a bad HAInfo, no response or a non-zero code, ends in the catch
        // and returns connectStatus 1 with an empty redirectUrl.
        return try {
            Logger.i(TAG, "处理 App 发送的 HAInfo：$params")
            val listString = params.optString("HAInfo", "")
            // The app sends HAInfo as a JSON string inside the JSON object, so it is parsed a
            // second time with Gson.
            val haInfo = Gson().fromJson(listString, HAInfo::class.java)
            // 持久化 HAInfo
            HAToMatterRepository.setCurrentHAInfo(haInfo)

            val ip = haInfo.ip
            val port = haInfo.port
            val protocol = haInfo.protocol
            val redirectUri = "${getClientId(context)}/home-assistant/code/app"
            val clientId = "${getClientId(context)}"

            val mqttResponse: MqttResponse = TopicHandler.checkIPAndPort(ip, port, protocol, redirectUri, clientId)
                ?: error("无响应结果")
            // The cast assumes TopicHandler put a ResponseBody in data; any other type throws and
            // takes the failure path.
            val resp: ResponseBody = mqttResponse.data as ResponseBody
            Logger.i(TAG, "checkIPAndPort 响应体为 $resp")
            if (resp.code.toInt() != 0) error("状态码不为 0")
            val isConnect: Boolean = resp.data?.get("isConnect") as? Boolean ?: false
            val responseRedirectUrl: Any? = resp.data?.get("redirectUrl")
            // The values are reversed: isConnect true gives 0, while false or a missing or
            // non-Boolean value gives 1.
            val connectStatus: Int = if (!isConnect) 1 else 0
            // A reachable instance still counts as a failure without a redirectUrl.
            val redirectUrl: Any = responseRedirectUrl ?: error("没有响应 redirectUrl")
            mapOf("connectStatus" to connectStatus, "redirectUrl" to redirectUrl)
        } catch (e: Exception) {
            Logger.e(TAG, "处理 App 发送的 HAInfo 失败：$e")
            mapOf("connectStatus" to 1, "redirectUrl" to "")
        }
    }

    /**
     * App have used Response Body
     * {
     *  "connectStatus": 1
     *  "redirectUrl" : "https://127.0.0.1:8586/home-assistant/code/app"
     * }
     */
    suspend fun handleLocalWebHAAuth(context: Context, address: String, port: String, protocol: String, redirectHost: String, redirectUri: String): Map<String, Any>? {
        // Follows the same check as handleHAInfo, but the HA details come from the local web page
        // as separate strings.
        return try {
            Logger.i(TAG, "处理 HAInfo：address=$address | port=$port | protocol=$protocol | redirectHost=$redirectHost | redirectUri=$redirectUri")
            val haInfo = HAInfo(protocol, address, port, 2)
            val entranceRedirectUrl = redirectHost + redirectUri
            // The joined URL is stored before any check, so it is kept even when the check below
            // fails.
            HAToMatterStateStore.setLocalWebAuthRedirectUrl(entranceRedirectUrl)
            // 持久化 HAInfo
            HAToMatterRepository.setCurrentHAInfo(haInfo)

            val newPort = haInfo.port
            val newProtocol = haInfo.protocol
            // Uses the local_web path, so the OAuth code returns with from set to local_web.
            val localWebRedirectUri = "${getClientId(context)}/home-assistant/code/local_web"
            val clientId = "${getClientId(context)}"

            val mqttResponse: MqttResponse = TopicHandler.checkIPAndPort(address, newPort, newProtocol, localWebRedirectUri, clientId)
                    ?: error("无响应结果")
            val resp: ResponseBody = mqttResponse.data as ResponseBody
            Logger.i(TAG, "checkIPAndPort 响应体为 $resp")
            if (resp.code.toInt() != 0) error("状态码不为 0")
            val isConnect = resp.data?.get("isConnect") as? Boolean ?: false
            val responseRedirectUrl: Any? = resp.data?.get("redirectUrl")
            val connectStatus: Int = if (!isConnect) 1 else 0
            val redirectUrl: Any = responseRedirectUrl ?: error("没有响应 redirectUrl")
            mapOf("connectStatus" to connectStatus, "redirectUrl" to redirectUrl)
        } catch (e: Exception) {
            Logger.e(TAG, "处理本地网页发送的 HAInfo 失败：$e")
            mapOf("connectStatus" to 1, "redirectUrl" to "")
        }
    }

    /**
     * Exchanges an OAuth code for a connection; it returns nothing, and failures are only logged.
     */
    suspend fun handleHACode(context: Context, code: String, from: String) {
        try {
            // The login report runs on its own IO scope, apart from the caller, and is sent
            // whether or not the exchange below works.
            CoroutineScope(Dispatchers.IO).launch {
                HAToMatterTransport.reportHaOauthLogin()
            }

            // Relies on an earlier handleHAInfo or handleLocalWebHAAuth call having stored the HA
            // details.
            val currentHAInfo = HAToMatterRepository.getCurrentHAInfo()
                ?: error("持久化存储中找不到 HAInfo")
            val ip = currentHAInfo.ip
            val port = currentHAInfo.port
            val protocol = currentHAInfo.protocol
            // from must match the path used to build the redirect URI that began the flow, such as
            // app or local_web.
            val redirectUri = "${getClientId(context)}/home-assistant/code/$from"
            val clientId = "${getClientId(context)}"
            // A stored HAInfo with no version is treated as version 1.
            val version = currentHAInfo.version ?: 1
            val sequence = "${UUID.randomUUID()}"

            // The client id is stored before the exchange so reconnectHA can reuse the same id
            // later.
            HAToMatterRepository.setConnectClientId(clientId)

            val mqttResponse: MqttResponse = TopicHandler.oauthConnect(ip, port, protocol, redirectUri, clientId, code, version, sequence)
                ?: error("无响应结果")
            val resp: ResponseBody = mqttResponse.data as ResponseBody
            Logger.i(TAG, "oauthConnect 响应体为 $resp")
            if (resp.code.toInt() != 0) error("状态码不为 0")
        } catch (e: Exception) {
            Logger.e(TAG, "handleHACode Fail $e")
        }
    }

    /**
     * Asks for one page of HA devices; returns null on a missing field, a failed request or a
     * non-zero code.
     */
    suspend fun handleQueryHAIntegration(params: JSONObject): Map<String, Any>? {
        return try {
            Logger.i(TAG, "handleQueryHAIntegration: params=$params")
            // getJSONObject and getInt throw when a key is missing, so incomplete params end in
            // the catch.
            val queryHAIntegration = params.getJSONObject("queryHAIntegration")
            val page = queryHAIntegration.getInt("page")
            val size = queryHAIntegration.getInt("size")

            val sequence = "${UUID.randomUUID()}"

            val mqttResponse: MqttResponse = TopicHandler.queryHAIntegration(page, size, sequence)
                    ?: error("无响应结果")
            val resp: ResponseBody = mqttResponse.data as ResponseBody
            Logger.i(TAG, "queryHAIntegration 响应体为 $resp")
            if (resp.code.toInt() != 0) error("状态码不为 0")
            val dataList: Any = resp.data?.get("deviceList") ?: error("没有响应 deviceList")
            // Casting to Number accepts any numeric type, so a value such as 3.0 becomes 3; a
            // missing value throws and gives null.
            val totalPage = (resp.data!!["totalPage"] as Number).toInt()
            mapOf("deviceList" to dataList, "totalPage" to totalPage)
        } catch (e: Exception) {
            Logger.i(TAG, "handleQueryHAIntegration Fail: $e")
            null
        }
    }

    /**
     * Loads every device by asking for pages of 30, starting at page 1, and joining them.
     */
    suspend fun queryAllHAIntegration(): List<HADevice> {
        return try {
            val gson = Gson()
            // One sequence is shared by all page requests of a single call.
            val sequence = "${UUID.randomUUID()}"
            // 最终合并的全量设备列表
            val haDeviceList = mutableListOf<HADevice>()
            // Pages start at 1.
            var currentPage = 1
            val pageSize = 30

            // 分页遍历所有数据
            while (true) {
                // A failed page throws and the catch returns an empty list, so devices from
                // earlier pages are dropped.
                val mqttResponse: MqttResponse =
                    TopicHandler.queryHAIntegration(currentPage, pageSize, sequence)
                        ?: error("无响应结果")

                val resp: ResponseBody =
                    mqttResponse.data as ResponseBody

                Log.d(TAG, "queryAllHAIntegration 响应体为 $resp")
                if (resp.code.toInt() != 0) error("状态码不为 0")

                // 获取当前页的设备列表
                val pageDataList = (resp.data?.get("deviceList")) as? List<*>
                    ?: error("没有响应 deviceList")

                // 转换当前页设备
                val currentPageDevices = pageDataList.map { device ->
                    gson.fromJson(gson.toJson(device), HADevice::class.java)!!
                }
                // Each raw item is turned back into JSON and then read as HADevice, so plain maps
                // become typed objects.
                haDeviceList.addAll(currentPageDevices)

                // 获取总页数
                val totalPage = (resp.data!!["totalPage"] as Number).toInt()

                // 判断是否还有下一页
                if (currentPage >= totalPage) break
                // Example: with totalPage 3 this fetches pages 1, 2 and 3 and stops after 3; a
                // totalPage of 0 or 1 stops after page 1.
                currentPage++
            }

            // 返回全量dataList
            haDeviceList
        } catch (e: Exception) {
            Logger.e(TAG, "queryAllHAIntegration Failed: $e")
            emptyList() // 异常时返回空列表
        }
    }

    /**
     * Returns true only when params holds unLinkHA true; optBoolean gives false for a missing or
     * non-Boolean value.
     */
    suspend fun handleUnLinkHA(params: JSONObject): Boolean {
        return try {
            val unLinkHA = params.optBoolean("unLinkHA")
            if (!unLinkHA) error("unLinkHA 值不为 true")

            unLinkHA()

            true
        } catch (e: Exception) {
            Logger.e(TAG, "handleUnLinkHA Fail: $e")
            false
        }
    }

    /**
     * Tells the middleware to unlink and clears the local link state.
     */
    suspend fun unLinkHA() {
        // The middleware call runs apart from the caller, so local state is cleared without
        // waiting for its result.
        CoroutineScope(Dispatchers.IO).launch {
            val resUnLinkHA = TopicHandler.unLinkHA()
            Logger.d(TAG, "中间件 unLinkHA 结果：$resUnLinkHA")
        }

        // 重置 HAInfo
        resetHAInfo()
        // These clears come after resetHAInfo and happen even when that report fails, because
        // resetHAInfo handles its own errors.
        HAToMatterRepository.clearConnectInfo()
        HAToMatterRepository.clearConnectClientId()
        HAToMatterRepository.clearCurrentHAInfo()
    }

    /**
     * Reconnects after restart using the stored tokens, HA details and client id.
     */
    suspend fun reconnectHA() {
        try {
            val connectInfo = HAToMatterRepository.getConnectInfo()
                ?: run {
                    Logger.i(TAG, "connectInfo 为空，不需要重新连接 HA")
                    return
                }
            Logger.i(TAG, "reconnectHA: connectInfo=$connectInfo")
            val currentHAInfo = HAToMatterRepository.getCurrentHAInfo()
                ?: error("持久化存储中找不到 HAInfo")
            val connectClientId = HAToMatterRepository.getConnectClientId()
                ?: error("持久化存储中找不到 clientId")

            Logger.i(TAG, "Try reconnectHA：connectInfo=$connectInfo | currentHAInfo=$currentHAInfo | connectClientId=$connectClientId")

            val ip = currentHAInfo.ip
            val port = currentHAInfo.port
            val protocol = currentHAInfo.protocol

            val refreshToken = connectInfo.refreshToken
            val accessToken = connectInfo.accessToken
            val version = currentHAInfo.version ?: 1
            val clientId = connectClientId

            // The result of connectHA is not checked; only exceptions are logged.
            TopicHandler.connectHA(ip, port, protocol, clientId, refreshToken, accessToken, version)
        } catch (e: Exception) {
            Logger.e(TAG, "reconnectHA Error: $e")
        }
    }

    /**
     * {
     *  "HAInfo" : "$UNSET"
     * }
     */
    suspend fun resetHAInfo() {
        // Asks the server to drop the HAInfo field, then clears the local copy only when that
        // report succeeds.
        try {
            Logger.d(TAG, "重置 HAInfo")

            // A null webSocketService gives a null result, which is treated as a failure below.
            val resReset: JSONObject? = ServiceManager.webSocketService?.reportDeviceMessage(
                deviceid = StaticDataManager.getDeviceID(),
                actionType = IWebSocketService.ReportType.Update,
                params = mapOf("HAInfo" to "\$UNSET")
            )
            // getInt throws when there is no error key, which also lands in the catch.
            if (resReset == null || resReset.getInt("error") != 0) error("error 不等于 0，res=$resReset")
            HAToMatterRepository.clearCurrentHAInfo()
            Logger.d(TAG, "HAInfo 重置成功 res > $resReset")
        } catch (e: Exception) {
            Logger.e(TAG, "HAInfo 重置失败 $e")
        }
    }

    /**
     * Syncs entities for a request that carries a sequence, then reports the failed ids back under
     * that sequence.
     */
    suspend fun handleSyncEntitiesToMatter(sequence: String, params: JSONObject) {
        try {
            Logger.i(TAG, "handleSyncEntitiesToMatter: sequence=$sequence | params=$params")
            val syncEntitiesToMatterStr = params.getString("syncEntitiesToMatter")
            // The id list comes in as a JSON array string and is read with a TypeToken so the
            // generic type is kept.
            val syncDeviceIdList: List<String> = Gson().fromJson(syncEntitiesToMatterStr, object : TypeToken<List<String>>() {}.type
            )

            val mqttResponse: MqttResponse = TopicHandler.syncDevice(syncDeviceIdList, "matter-bridge")
                    ?: error("无响应结果")
            val resp: SyncDeviceResult = mqttResponse.data as SyncDeviceResult
            // 确保失败列表不为空（防止空指针）
            val failList = resp.failedIds ?: listOf()
            // 计算成功列表（原列表 - 失败列表）
            val successList = syncDeviceIdList.minus(failList.toSet())

            HAToMatterTransport.reportSyncDeviceResult(sequence, failList)

            // Example: ids a, b, c with b failed publishes a and c; minus with a set removes every
            // copy of a failed id.
            HAWsEventBus.publish(HAWsEventBus.HAEvent.HAMatterSyncUpdated(successList))
        } catch (e: Exception) {
            Logger.i(TAG, "handleSyncEntitiesToMatter Fail: $e")
        }
    }

    /**
     * 外部调用的 handleSyncEntitiesToMatter 协议
     *
     * @param syncEntityIdList 需要同步的 EntityId 列表
     * @return failList // 失败的 EntityId 列表
     */
    suspend fun handleSyncEntitiesToMatter(syncEntityIdList: List<String>): List<String> {
        // Returns the ids that failed; on any exception every requested id is returned as failed.
        return try {
            Logger.i(TAG, "handleSyncEntitiesToMatter: syncEntityIdList=$syncEntityIdList")
            val mqttResponse: MqttResponse = TopicHandler.syncDevice(syncEntityIdList, "matter-bridge")
                    ?: error("无响应结果")
            val resp: SyncDeviceResult = mqttResponse.data as SyncDeviceResult
            // 确保失败列表不为空（防止空指针）
            val failList = resp.failedIds ?: listOf()
            // 计算成功列表（原列表 - 失败列表）
            val successList = syncEntityIdList.minus(failList.toSet())
            // Subscribers hear about successful ids, but this form does not report the result
            // through HAToMatterTransport.
            HAWsEventBus.publish(HAWsEventBus.HAEvent.HAMatterSyncUpdated(successList))
            failList
        } catch (e: Exception) {
            Logger.i(TAG, "handleSyncEntitiesToMatter Fail: $e")
            syncEntityIdList
        }
    }

    /**
     * Built when this object is first used, not in initialize; each message on the subscribed
     * topics goes to distributeMessage.
     */
    val mqttManager = MqttManager(
        MqttClientInfo.URL,
        MqttClientInfo.CLIENT_ID,
        MqttClientInfo.USER_NAME,
        MqttClientInfo.PASSWORD,
        MqttClientInfo.subscribeTopics,
        ::distributeMessage
    )

    /**
     * Steps run in order; an exception stops the rest, so initialized stays true and initialize
     * will not run again.
     */
    fun destroy() {
        Logger.i(TAG, "销毁 SyncHAToMatter 管理类")
        try {
            mqttManager.destroy()
            Logger.i(TAG, "清除 SyncHAToMatter mqtt 连接")

            // 清除 SyncHAToMatter 服务绑定状态监听
            ServiceManager.unregisterServiceBindStateListener(ServiceType.WebSocketService, websocketServiceBindStateListener)
            // Cleared so a later initialize registers the bind listener again.
            isServiceBindListenerRegistered = false
            synchronized(this@HAToMatterManager) {
                connectStatusListenerDisposer?.invoke()
                connectStatusListenerDisposer = null
            }
            Logger.i(TAG, "清除 SyncHAToMatter 长连接服务绑定状态监听")

            // Set last, after all cleanup has worked, so initialize can run again.
            initialized = false
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.e(TAG, "销毁 SyncHAToMatter 失败 ${e.message}")
        }
    }

}
