/*
 * Bridges a mobile app's Home Assistant pairing requests to a local MQTT service and reports
 * outcomes back to the cloud over the WebSocket service. App-originated messages enter through the
 * handle* methods, which call TopicHandler over the MQTT connection started in initialize, then
 * either return a map for the caller to reply with or push a reportDeviceMessage update. Three
 * SecureConfigManager keys carry state between calls: handleHAInfo stores the HA address,
 * handleHACode stores the client id, and setConnectInfo stores tokens, all of which reconnectHA
 * later reads. Nearly every method catches its own exceptions, logs them and falls back to a
 * default result instead of throwing.
 */
package com.galrenex.synchatomatter.bussiness

import android.content.Context

import androidx.lifecycle.LifecycleCoroutineScope

import com.galrenex.common.log.Logger
import com.galrenex.common.model.AuthHAStatus
import com.galrenex.common.mqtt.MqttManager
import com.galrenex.common.service_manager.IWebSocketService
import com.galrenex.common.service_manager.MqttResponse
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.common.setting_config.SecureConfigManager
import com.galrenex.common.setting_config.SystemSettingManager
import com.galrenex.common.static_message.StaticDataManager
import com.galrenex.synchatomatter.model.ConnectInfo
import com.galrenex.synchatomatter.model.HAInfo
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
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

import org.json.JSONObject

/**
 * Singleton, so the MQTT client and the in-memory flags are shared by every caller in the process.
 */
object SyncHAToMatterManager {
    const val TAG = "SyncHAToMatterManager" // 用于统一日志标签
    private var _lifecycleScope: LifecycleCoroutineScope? = null // 用于存储传入的协程作用域
    /**
     * Built eagerly with the object, but it only connects once initialize launches launchMqtt;
     * incoming messages on the subscribed topics are routed to distributeMessage.
     */
    private val mqttManager = MqttManager( // 用于管理 MQTT 连接和消息处理的实例
        "tcp://127.0.0.1:1884",
        "sync_ha_to_matter",
        "app_dev_3",
        "<MQTT_PASSWORD>",
        MqttClientInfo.subscribeTopics,
        ::distributeMessage
    )
    /**
     * In-memory flag only, so it is not persisted and starts false after each process start.
     */
    private var isCubeOnline = false
    private var initialized = false // 用于标记是否已经初始化过
    /**
     * Created with default settings, so emit suspends until every subscriber has received the
     * value and nothing is replayed to late subscribers.
     */
    private val authHAStatusEventsSharedFlow = MutableSharedFlow<AuthHAStatus>() // 用于发布 HA 鉴权状态变化事件
    /**
     * Preference keys for the three persisted values; unlinking removes all three.
     */
    private const val CURRENT_HA_INFO = "CURRENT_HA_INFO"
    private const val CONNECT_INFO = "CONNECT_INFO"
    private const val CONNECT_CLIENT_ID = "CONNECT_CLIENT_ID"

    fun getAuthHAStatusEventsSharedFlow(): MutableSharedFlow<AuthHAStatus> {
        return authHAStatusEventsSharedFlow
    }

    fun getMqttManager(): MqttManager {
        return mqttManager
    }

    fun isCubeOnline() = isCubeOnline
    fun setCubeOnline(online: Boolean) {
        isCubeOnline = online
    }

    /**
    初始化方法：保存传入的协程作用域，并在其中启动 MQTT 连接
     */
    fun initialize(lifecycleScope: LifecycleCoroutineScope) {
        // Launches on the given lifecycle scope, so the MQTT connection job is cancelled when that
        // lifecycle ends.
        this._lifecycleScope = lifecycleScope
        // 启动 MQTT 连接
        lifecycleScope.launch {
            mqttManager.launchMqtt()
        }
    }

    /**
     * 获取 clientId，用于标识当前设备
     */
    private fun getClientId(context: Context): String {
        val appDeviceIP = SystemSettingManager.getActiveIPv4(context)
        val serverPort = ServiceManager.openServerService?.getServerPort() ?: error("serverPort 为 null")
        return "http://${appDeviceIP}:${serverPort}" // 由 Cube 设备的 IP 和服务端口号组成
    }

    /**
     * 处理 App 发送的 HAInfo
     */
    suspend fun handleHAInfo(context: Context, params: JSONObject): Map<String, Any> {
        try {
            Logger.i(TAG, "处理 App 发送的 HAInfo：$params")
            // The raw string is persisted before parsing, so a malformed HAInfo is still stored
            // and later reads of it return null through getCurrentHAInfo's catch.
            val serialized = params.optString("HAInfo", "")
            SecureConfigManager.putString(CURRENT_HA_INFO, serialized) // 持久化存储当前 HA 信息
            // An empty or malformed string makes the parse or the field reads below throw, which
            // lands in the catch and returns the failure map.
            val haInfo = Gson().fromJson(serialized, HAInfo::class.java)
            val ip = haInfo.ip
            val port = haInfo.port
            val protocol = haInfo.protocol
            val codeUrl = getClientId(context) + "/home-assistant/code"
            val clientId = getClientId(context)
            val mqttResponse: MqttResponse = TopicHandler.checkIPAndPort(ip, port, protocol, codeUrl, clientId) ?: error("无响应结果")
            // The cast throws if the MQTT reply carried some other payload type, which is handled
            // like any other failure.
            val responseBody = mqttResponse.data as ResponseBody
            Logger.i(TAG, "checkIPAndPort 响应体为 $responseBody")
            if (responseBody.code.toInt() != 0) error("状态码不为 0")
            // Only a Boolean true counts as connected; a missing key or any other value gives 0.
            val isConnect = if (responseBody.data?.get("isConnect") == true) 1 else 0
            val redirectUrl = responseBody.data?.get("redirectUrl") ?: error("没有响应 redirectUrl")
            // connectStatus is the inverse of isConnect, so 0 means connected and 1 means not:
            // isConnect 1 gives 1 xor 1 = 0. The catch branch reuses 1 with an empty redirectUrl.
            return mapOf("connectStatus" to isConnect.xor(1), "redirectUrl" to redirectUrl)
        } catch (e: Exception) {
            Logger.e(TAG, "处理 App 发送的 HAInfo 失败：$e")
            return mapOf("connectStatus" to 1, "redirectUrl" to "")
        }
    }

    /**
     * 处理 HA 鉴权状态上报
     */
    suspend fun reportAuthHAStatus(authHAStatus: AuthHAStatus) {
        try {
            Logger.d(TAG, "HA 鉴权状态上报 authHAStatus > $authHAStatus")
            val webSocketService = ServiceManager.webSocketService
            val reportType = IWebSocketService.ReportType.Update
            val deviceID = StaticDataManager.getDeviceID()
            val deviceData = mapOf("authHAStatus" to authHAStatus.value)
            // A null webSocketService leaves res null, which the next check turns into a logged
            // failure rather than a crash.
            val res: JSONObject? = webSocketService?.reportDeviceMessage(
                deviceID, reportType, deviceData
            ) as JSONObject?
            if (res == null || res.getInt("error") != 0) error("error 不等于 0，res=$res")
            Logger.d(TAG, "HA 鉴权状态上报成功 res > $res")
        } catch (e: Exception) {
            Logger.e(TAG, "HA 鉴权状态上报失败 $e")
        }
    }

    /**
     * 处理设备正在登录上报
     */
    suspend fun reportHaOauthLogin() {
        // Same report pattern as reportAuthHAStatus, with only the payload changed; failures are
        // logged and not rethrown.
        try {
            Logger.d(TAG, "上报 HA 正在登录")
            val webSocketService = ServiceManager.webSocketService
            val reportType = IWebSocketService.ReportType.Update
            val deviceID = StaticDataManager.getDeviceID()
            val deviceData = mapOf("haOauthLogin" to true)
            val res: JSONObject? = webSocketService?.reportDeviceMessage(
                deviceID, reportType, deviceData
            ) as JSONObject?
            if (res == null || res.getInt("error") != 0) error("error 不等于 0，res=$res")
            Logger.d(TAG, "HA 正在登录上报成功 res > $res")
        } catch (e: Exception) {
            Logger.e(TAG, "HA 正在登录上报失败 $e")
        }
    }

    /**
     * 处理 App 发送的 HACode
     */
    suspend fun handleHACode(context: Context, code: String) {
        try {
            // Runs in a separate IO scope not tied to this call, so the "logging in" report
            // proceeds in parallel and is not cancelled when handleHACode fails.
            CoroutineScope(Dispatchers.IO).launch {
                reportHaOauthLogin()
            } // 正在登录上报
            // 从持久化存储中获取 currentHAInfo，用于连接 HA
            val currentHAInfo = getCurrentHAInfo() ?: error("持久化存储中找不到 HAInfo")
            val ip = currentHAInfo.ip
            val port = currentHAInfo.port
            val protocol = currentHAInfo.protocol
            val codeUrl = getClientId(context) + "/home-assistant/code"
            val clientId = getClientId(context)
            val requestId = UUID.randomUUID().toString()
            // Stored before the OAuth request, so the client id survives even if oauthConnect
            // fails; reconnectHA reads it back.
            setConnectClientId(clientId) // 持久化存储 clientId
            val mqttResponse: MqttResponse = TopicHandler.oauthConnect(ip, port, protocol, codeUrl, clientId, code, requestId) ?: error("无响应结果")
            val responseBody = mqttResponse.data as ResponseBody
            Logger.i(TAG, "oauthConnect 响应体为 $responseBody")
            if (responseBody.code.toInt() != 0) error("状态码不为 0")
        } catch (e: Exception) {
            Logger.e(TAG, "handleHACode Fail $e")
        }
    }

    /**
     * 处理 App 查询 HA 设备列表
     */
    suspend fun handleQueryHAIntegration(sequence: String, params: JSONObject): Map<String, Any>? {
        try {
            Logger.i(TAG, "handleQueryHAIntegration: sequence=$sequence | params=$params")
            val queryHAIntegration = params.getJSONObject("queryHAIntegration")
            val page = queryHAIntegration.getInt("page")
            val size = queryHAIntegration.getInt("size")
            val requestId = UUID.randomUUID().toString()
            val mqttResponse: MqttResponse = TopicHandler.queryHAIntegration(page, size, requestId) ?: error("无响应结果")
            val responseBody = mqttResponse.data as ResponseBody
            Logger.i(TAG, "queryHAIntegration 响应体为 $responseBody")
            if (responseBody.code.toInt() != 0) error("状态码不为 0")
            val deviceList = responseBody.data?.get("deviceList") ?: error("没有响应 deviceList")
            // Read as Number because the parsed JSON may hold a floating-point value; e.g. 3.0
            // becomes 3. A missing key throws and yields null.
            val totalPage = (responseBody.data["totalPage"] as Number).toInt()
            return mapOf(
                "deviceList" to deviceList,
                "totalPage" to totalPage,
                "ASYN_RESP" to mapOf("sequence" to sequence.toLong())
            )
        } catch (e: Exception) {
            Logger.i(TAG, "handleQueryHAIntegration Fail: $e")
            return null
        }
    }

    /**
     * 处理 HA 解绑
     */
    suspend fun handleUnLinkHA(params: JSONObject): Boolean {
        try {
            // optBoolean returns false when the key is missing, so an absent flag is treated as a
            // refused unlink.
            val unLink = params.optBoolean("unLinkHA")
            if (!unLink) error("unLinkHA 值不为 true")
            // A null reply from unLinkHA aborts before any local state is cleared.
            TopicHandler.unLinkHA() ?: error("解绑失败")
            // resetHAInfo catches its own errors, so true is still returned when that report
            // fails; the stored HA info is then left in place.
            resetHAInfo() // 清除 App 发送下来的 HAInfo
            clearConnectInfo() // 清除连接信息
            clearConnectClientId() // 清除连接的 clientId
            return true
        } catch (e: Exception) {
            Logger.e(TAG, "handleUnLinkHA Fail: $e")
            return false
        }
    }

    /**
     * 尝试使用 connectInfo 重新连接 HA
     */
    suspend fun reconnectHA() {
        try {
            // No stored tokens means nothing was ever connected, so this returns quietly instead
            // of logging an error.
            val connectInfo = getConnectInfo() ?: run {
                Logger.i(TAG, "connectInfo 为空，不需要重新连接 HA")
                return
            }
            Logger.i(TAG, "reconnectHA: connectInfo=$connectInfo")
            val currentHAInfo = getCurrentHAInfo() ?: error("持久化存储中找不到 HAInfo")
            val connectClientId = getConnectClientId() ?: error("持久化存储中找不到 clientId")
            Logger.i(TAG, "Try reconnectHA：connectInfo=$connectInfo | currentHAInfo=$currentHAInfo | connectClientId=$connectClientId")
            // The returned response is ignored; only an exception from the call is logged.
            TopicHandler.connectHA(
                currentHAInfo.ip,
                currentHAInfo.port,
                currentHAInfo.protocol,
                connectClientId,
                connectInfo.refreshToken,
                connectInfo.accessToken
            )
        } catch (e: Exception) {
            Logger.e(TAG, "reconnectHA Error: $e")
        }
    }

    /**
     * 解绑时，重置 App 发送下来的 HAInfo
     */
    suspend fun resetHAInfo() {
        try {
            Logger.d(TAG, "重置 HAInfo")
            val webSocketService = ServiceManager.webSocketService
            val reportType = IWebSocketService.ReportType.Update
            val deviceID = StaticDataManager.getDeviceID()
            // The backslash keeps Kotlin from treating $UNSET as a template, so the literal
            // "$UNSET" text is sent as the HAInfo value.
            val deviceData = mapOf("HAInfo" to "\$UNSET")
            val res: JSONObject? = webSocketService?.reportDeviceMessage(
                deviceID, reportType, deviceData
            ) as JSONObject?
            if (res == null || res.getInt("error") != 0) error("error 不等于 0，res=$res")
            // Local HA info is removed only after the remote reset succeeds, so a failed report
            // leaves both copies unchanged.
            SecureConfigManager.remove(CURRENT_HA_INFO) // 删除持久化存储中的 HA 信息
            Logger.d(TAG, "HAInfo 重置成功 res > $res")
        } catch (e: Exception) {
            Logger.e(TAG, "HAInfo 重置失败 $e")
        }
    }

    /**
     * 处理 App 发送给 Fam 的需要添加的 Matter 设备实体列表
     */
    suspend fun handleSyncEntitiesToMatter(sequence: String, params: JSONObject) {
        try {
            Logger.i(TAG, "handleSyncEntitiesToMatter: sequence=$sequence | params=$params")
            val syncEntitiesToMatter = params.getString("syncEntitiesToMatter")
            // Expects a JSON array of strings held inside a string field, so it is parsed a second
            // time with Gson.
            val syncEntitiesToMatterJson = Gson().fromJson<List<String>>(syncEntitiesToMatter, object : TypeToken<List<String>>() {}.type)
            val mqttResponse: MqttResponse = TopicHandler.syncDevice(syncEntitiesToMatterJson, "matter-bridge") ?: error("无响应结果")
            val responseBody = mqttResponse.data as SyncDeviceResult
            // A missing deviceList is treated as nothing synced, so every requested entity is
            // reported as failed.
            val syncSuccess = responseBody.deviceList ?: emptyList()
            // Failures are the requested ids not in the success list, e.g. requested [a, b, c]
            // with success [a, c] gives [b]; minus also drops repeats of a successful id.
            val syncFail = syncEntitiesToMatterJson.minus(syncSuccess)
            reportSyncDeviceResult(sequence, syncFail)
        } catch (e: Exception) {
            Logger.i(TAG, "handleSyncEntitiesToMatter Fail: $e")
        }
    }

    /**
     * 处理同步设备结果上报
     */
    suspend fun reportSyncDeviceResult(sequence: String, syncFail: List<String>) {
        try {
            Logger.d(TAG, "HA 设备同步结果上报 syncFail > $syncFail")
            val webSocketService = ServiceManager.webSocketService
            val reportType = IWebSocketService.ReportType.Update
            val deviceID = StaticDataManager.getDeviceID()
            // NO_SAVE_DB and ASYN_RESP mark this as a one-off reply tied to the app's sequence
            // rather than stored device state.
            val deviceData = mapOf(
                "ASYN_RESP" to mapOf("sequence" to sequence.toLong()),
                "NO_SAVE_DB" to true,
                "syncFail" to syncFail
            )
            val res: JSONObject? = webSocketService?.reportDeviceMessage(
                deviceID, reportType, deviceData
            ) as JSONObject?
            if (res == null || res.getInt("error") != 0) error("error 不等于 0，res=$res")
            Logger.d(TAG, "HA 设备同步结果上报成功 res > $res")
        } catch (e: Exception) {
            Logger.e(TAG, "HA 设备同步结果上报失败 $e")
        }
    }

    /**
     * 保存连接信息
     */
    fun setConnectInfo(connectInfo: ConnectInfo) {
        val serialized = Gson().toJson(connectInfo)
        // Overwrites any previously stored tokens; reconnectHA reads them back through
        // getConnectInfo.
        SecureConfigManager.putString(CONNECT_INFO, serialized)
    }

    /**
     * 清除连接信息
     */
    private fun clearConnectInfo() {
        SecureConfigManager.remove(CONNECT_INFO)
    }

    /**
     * 获取连接信息
     */
    fun getConnectInfo(): ConnectInfo? {
        try {
            val serialized = SecureConfigManager.getString(CONNECT_INFO)
            // Any read or parse exception is logged and turned into null.
            return Gson().fromJson(serialized, ConnectInfo::class.java)
        } catch (e: Exception) {
            Logger.e(TAG, "获取连接信息失败：$e")
            return null
        }
    }

    /**
     * 获取连接的 clientId
     */
    fun getConnectClientId(): String? {
        val connectClientId = SecureConfigManager.getString(CONNECT_CLIENT_ID)
        // A blank stored value is treated the same as no client id.
        return if (connectClientId.isNotBlank()) connectClientId else null
    }

    /**
     * 保存连接的 clientId
     */
    fun setConnectClientId(clientId: String) {
        SecureConfigManager.putString(CONNECT_CLIENT_ID, clientId)
    }

    /**
     * 清除连接的 clientId
     */
    fun clearConnectClientId() {
        SecureConfigManager.remove(CONNECT_CLIENT_ID)
    }

    /**
     * 加载当前已存储的可用的 HA 服务信息
     */
    fun getCurrentHAInfo(): HAInfo? {
        // Any exception while reading or parsing is logged and turned into null, so callers only
        // need a null check.
        return try {
            val serialized = SecureConfigManager.getString(CURRENT_HA_INFO)
            val haInfo: HAInfo? = Gson().fromJson(serialized, HAInfo::class.java)
            Logger.i(TAG, "加载持久化存储的 HAInfo：$haInfo")
            haInfo
        } catch (e: Exception) {
            Logger.e(TAG, "加载持久化存储的 HAInfo 异常：$e")
            null
        }
    }

    // 销毁 SyncHAToMatterManager
    fun destroy() {
        Logger.i(TAG, "销毁 SyncHAToMatter 管理类")
        try {
            // Only the MQTT client is torn down; the persisted keys and the cube-online flag are
            // kept.
            mqttManager.destroy()
            Logger.i(TAG, "清除 SyncHAToMatter mqtt 连接")
            initialized = false
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.e(TAG, "销毁 SyncHAToMatter 失败 ${e.message}")
        }
    }
}
