/*
 * Routes commands that arrive over the long-lived WebSocket connection to the managers,
 * repositories and bound services that act on them, and builds the JSON replies sent back.
 * handleMessage moves work onto the Default dispatcher. handleParams takes the first matching
 * branch in a fixed key order. If no branch matches, it falls back to a per-key loop:
 * handleSpecialParams claims the keys it knows, and every other key is stored through
 * DeviceInfoRepository. Branches return a reply built by the three create*Response helpers, which
 * echo sequence, apikey and deviceid from the incoming message, or return null when this code
 * produces no reply. Timers, cameras, relational binding and weather city info start background
 * coroutines or callbacks and answer before that work ends. isRequestMessage and handleCalibration
 * are separate entry points that take a DeviceEntity and a plain map instead of JSON.
 */
package com.galrenex.websocket.handler

import android.content.Context
import android.os.RemoteException
import android.util.Log

import com.galrenex.common.adapter.DndModeGsonProvider
import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.log.Logger
import com.galrenex.common.manager.back_btn_service.BackButtonServiceManager
import com.galrenex.common.manager.camera.base.BaseCameraManager
import com.galrenex.common.manager.camera.diy.DIYCameraManager
import com.galrenex.common.manager.camera.rtsp.RTSPCameraManager
import com.galrenex.common.manager.device.CalibrationTimeoutManager
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.manager.device.DeviceUIActiveManager
import com.galrenex.common.manager.dnd_mode.DndRuntime
import com.galrenex.common.manager.fabric.FabricManager
import com.galrenex.common.manager.hardware.relay.RelayManager
import com.galrenex.common.manager.root.RootManager
import com.galrenex.common.manager.scene.RemoteLocalSceneManager
import com.galrenex.common.manager.scene.SceneManager
import com.galrenex.common.manager.security.SecurityManager
import com.galrenex.common.manager.tracking_data.recordRebootRecord
import com.galrenex.common.model.CameraData
import com.galrenex.common.model.CameraResult
import com.galrenex.common.model.CameraType
import com.galrenex.common.model.ControlSource
import com.galrenex.common.model.DndConfig
import com.galrenex.common.protocol.functions.CalibrationFunction
import com.galrenex.common.repository.ChannelNameRepository
import com.galrenex.common.repository.DeviceInfoRepository
import com.galrenex.common.repository.LocalSceneRepository
import com.galrenex.common.repository.city_info.CityInfoRepository
import com.galrenex.common.repository.pannels.PannelsRepository
import com.galrenex.common.repository.security.SecuritySyncRepository
import com.galrenex.common.repository.thermostat.ThermostatRepository
import com.galrenex.common.repository.web_shortcut.WebShortcutInfo
import com.galrenex.common.repository.web_shortcut.WebShortcutRepository
import com.galrenex.common.repository.web_shortcut.WebShortcutType
import com.galrenex.common.service_manager.IMatterHubService
import com.galrenex.common.service_manager.ISyncDevicesToHAService
import com.galrenex.common.service_manager.IWebSocketService
import com.galrenex.common.service_manager.ServiceHub
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.common.setting_config.ConfigConstants
import com.galrenex.common.setting_config.SecureConfigManager
import com.galrenex.common.setting_config.SystemSettingManager
import com.galrenex.common.setting_config.UIIDCommonConfig
import com.galrenex.common.static_message.StaticDataManager
import com.galrenex.common.utils.CoroutineScopeUtils
import com.galrenex.common.utils.JsonUtils.toList
import com.galrenex.common.utils.JsonUtils.toMap
import com.galrenex.common.utils.OperatorUtil
import com.galrenex.common.utils.WebUtils
import com.galrenex.common.webrtc.WebRtcClientManager
import com.galrenex.common.webrtc.WebRtcCompatibleListener
import com.galrenex.common.webrtc.WebRtcMasterListener
import com.galrenex.common.webrtc.models.WebRtcModel
import com.galrenex.websocket.async_resp.AsyncResponseManager
import com.galrenex.websocket.config.requestKeyConfig
import com.google.gson.Gson
import com.google.gson.JsonElement

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONArray
import org.json.JSONObject

/**
 * Holds no mutable state of its own besides the shared Gson instance, so its methods can be
 * entered from several coroutines at once.
 */
object UpdateHandler {
    const val TAG = "UpdateHandler"
    /**
     * Joined with a shortcut id to form its panel key, so a shortcut with id "abc" appears among
     * the showable panels as "custom_webShortcut_abc". The add and delete branches must build the
     * key the same way to find each other's entries.
     */
    const val WEB_SHORTCUT_TAG = "custom_webShortcut_"
    /**
     * One Gson instance used for reply serialisation and for parsing the relational-bind, fabric
     * and shortcut payloads.
     */
    internal val gson: Gson = Gson()
    /**
     * These actions are treated as queries: they go to queryAppThermostatRequest and their result
     * is returned inside config. Any other action goes to handleAppThermostatRequest, and only its
     * numeric code is returned.
     */
    private val THERMOSTAT_SYSTEM_SNAPSHOT_ACTIONS = setOf(
        "getThermostatCandidates",
        "getSystemsConfig",
        "getSystemConfig",
        "getRoomConfig",
        "getRoomPreferences",
        "getRoomSchedules",
        "getSystemStatus",
        "getRoomsStatus",
        "getRoomStatus"
    )

    // ============================================================================
    // =================================== 对外方法 ===================================
    // ============================================================================
    /**
     * 判断是否为一条请求消息
     */
    fun isRequestMessage(device: DeviceEntity, params: Map<String, Any?>): Boolean {
        // 获取 uiid
        val uiid = device.uiId
        // Rules are tried in configuration order, and the first rule that passes every check makes
        // the message a request. return@forEach only moves on to the next rule, while return true
        // leaves the whole method.
        requestKeyConfig.forEach { rule ->
            // 排除uiids
            if (uiid in rule.excludeUiids) return@forEach
            // 包含Uiids
            if (rule.includeUiids.isNotEmpty() && uiid !in rule.includeUiids) return@forEach
            // Every condition must hold, and a rule with no conditions passes this step for any
            // params, since all() on an empty list is true. A null condition value needs only the
            // key to be present: {key "switch", value null} matches {"switch": "off"}. A non-null
            // value must be equal to the value stored under that key.
            val allMatch = rule.conditions.all { condition ->
                // 条件 value 为 null 表示只要参数中存在条件中的 key 就满足
                if (condition.value == null) params.keys.contains(condition.key)
                // 否则要求条件中的 key 为条件中的 value 才满足
                else params[condition.key] == condition.value
            }
            // A failed rule is skipped, not treated as a rejection, so a later rule can still
            // match.
            if (!allMatch) return@forEach
            // uiid排除重写校验
            val uiidExclusion = rule.uiidValueExclusions.find { it.uiid == uiid }
            // A per-uiid override can veto a rule that otherwise matches. If the actual params
            // value of any condition key is listed in that uiid's excludeValues, the rule is
            // skipped. Example: conditions {switch: null}, params {switch: "on"}, exclusion for
            // this uiid with excludeValues ["on"]; the rule is excluded and the next rule is
            // tried.
            val uiidExcluded = uiidExclusion?.let { exclusion ->
                rule.conditions.any { condition ->
                    // 检查是否有任何条件的值在 excludeValues 中
                    val conditionValue = params[condition.key]
                    // A null or absent value never counts as excluded, so such a key leaves the
                    // rule matching.
                    conditionValue != null && conditionValue in exclusion.excludeValues
                }
            } ?: false
            if (uiidExcluded) return@forEach
            // Reached only after the include, exclude, condition and per-uiid checks all pass for
            // this rule.
            return true
        }
        // No rule matched, which is also the result when requestKeyConfig is empty.
        return false
    }

    // ============================================================================
    // ============================== 长连接消息处理核心流程 ===============================
    // ============================================================================

    /**
     * 处理长连接消息（主入口）
     */
    suspend fun handleMessage(context: Context, message: JSONObject): String? {
        // Runs on Dispatchers.Default so a caller on the main thread is not blocked. The reply
        // string, or null, from handleMessageBody is returned unchanged once it completes.
        return withContext(Dispatchers.Default) {
            handleMessageBody(message, context)
        }
    }

    // ============================================================================
    // ================================== 参数处理分发 ===================================
    // ============================================================================

    /**
     * 处理设备状态更新参数
     * 获取 update 消息中的 params，然后遍历执行控制
     */
    suspend fun handleParams(context: Context, params: JSONObject, message: JSONObject): String? {
        // Checked before every other key, so a params object that also carries timers or other
        // keys is handled only as a thermostat request.
        if (params.has("thermostatSystemAction")) {
            // A present but blank action answers 400 at once, without touching the thermostat
            // service.
            val action = params.optString("thermostatSystemAction").takeIf { it.isNotBlank() }
                ?: return createErrorResponse(message, 400)
            // optString yields an empty string when sequence is absent, so the service call still
            // receives a value.
            val sequence = message.optString("sequence")
            // A missing payload is sent to the service as an empty object, serialised as "{}".
            val payload = params.optJSONObject("payload") ?: JSONObject()
            if (action in THERMOSTAT_SYSTEM_SNAPSHOT_ACTIONS) {
                // A null result answers 400, whether it comes from an absent service or from the
                // service itself. A non-null result is nested as config.thermostatResult.
                val result = ServiceManager.thermostatSystemService
                    ?.queryAppThermostatRequest(sequence, action, payload.toString())
                return if (result != null) {
                    createConfigSuccessResponse(message, mapOf("thermostatResult" to result))
                } else {
                    createErrorResponse(message, 400)
                }
            }
            // Non-query actions report a status code. 0 becomes a success reply, any other code is
            // echoed as the error value, and an absent service defaults to 400.
            val code = ServiceManager.thermostatSystemService
                ?.handleAppThermostatRequest(sequence, action, payload.toString()) ?: 400
            return if (code == 0) {
                createSuccessResponse(message)
            } else {
                createErrorResponse(message, code)
            }
        }
        // From here the branches form one else-if chain: only the first key found in this order is
        // processed, and other keys in the same params are ignored. getJSONArray throws if timers
        // is not an array.
        if (params.has("timers")) {
            val timers = params.getJSONArray("timers")
            return handleTimers(context, timers, message)
        } else if (RelayManager.hasRelayConfig(params)) {
            // relay同步指令
            val result = RelayManager.handleCloudConfig(params)
            // A false result answers 400. A true result falls through to the final return null, so
            // this method produces no reply string for it.
            if (!result) return createErrorResponse(message, 400)
        } else if (params.has(IMatterHubService.SUBSCRIBE_MATTER_KEY)) {
            // Subscribe and unsubscribe requests are handed to the Matter hub service without a
            // reply from this method. Nothing happens if that service is absent.
            ServiceManager.matterHubService?.handleServerSubscribeMsg(params)
        } else if (params.has(IMatterHubService.UN_SUBSCRIBE_MATTER_KEY)) {
            ServiceManager.matterHubService?.handleServerUnSubscribeMsg(params)
        } else if ((params.has("addSubDevState") && !params.has("addType"))
            || params.has("addZBDevice")
        ) {
            // addSubDevState counts only when addType is absent, while addZBDevice counts on its
            // own.
            val result =
                SubDeviceHandler.triggerSubDeviceHandlerResultListener(SubDeviceHandler.ADD_SUB_DEV_STATE, params)
            // A null or zero result falls through to return null. Any other value is sent back as
            // the error code.
            if (result != null && result != 0) return createErrorResponse(message, result)
        } else if (params.has("enableThermostatSystemPanel")) {
            // getBoolean throws if the value is neither a boolean nor a "true" or "false" string,
            // and nothing here catches it.
            val enable = params.getBoolean("enableThermostatSystemPanel")
            SecureConfigManager.putBoolean(ConfigConstants.ENABLE_THERMOSTAT_SYSTEM_PANEL, enable)
            return createSuccessResponse(message)
        }else if (params.has("reboot")) {
            // The reboot record is written before rebootNsPro is called, so it is stored ahead of
            // the restart.
            recordRebootRecord(context)
            SystemSettingManager.rebootNsPro()
        } else if (params.has(WebRtcCompatibleListener.WEBRTC_OLD_PARAMS_KEY)) {
            // Old-format WebRTC call parameters are answered entirely by WebRtcCompatibleListener,
            // which builds its own reply from message.
            return WebRtcCompatibleListener.receiveCalling(context, params, message)
        } else if (params.has("temp_control")) {
            ThermostatRepository.getInstance(context).handleTempControlWebsocket(params)
            return createSuccessResponse(message)
        } else if (params.has(ISyncDevicesToHAService.QUERY_HA_SUPPORT_DEVICE_ID)) {
            // A null result, from an absent service or no data, answers 400. Otherwise the
            // returned map is sent under config.
            val result = ServiceManager.syncToHAService?.handleQueryHASupportDevice(params)
            return if (result != null) {
                createConfigSuccessResponse(message, result)
            } else {
                createErrorResponse(message, 400)
            }
        } else if (params.has(ISyncDevicesToHAService.CONFIG_HA_MQTT_BROKER)) {
            // The raw broker string is saved as the mqttInfo device parameter before the service
            // is configured. Success is returned whether or not the service exists.
            val mqttInfo = params.getString(ISyncDevicesToHAService.CONFIG_HA_MQTT_BROKER)
            DeviceInfoRepository.setDeviceInfoParam("mqttInfo", mqttInfo)
            ServiceManager.syncToHAService?.handleConfigHAMQTTBroker(context, params)

            return createSuccessResponse(message)
        } else if (params.has(ISyncDevicesToHAService.REMOVE_HA_MQTT_INFO)) {
            val result = ServiceManager.syncToHAService?.handleRemoveHAMQTTConfig(context)
            // Only an explicit true counts as success. False or an absent service both give the
            // default 400.
            return if (result == true) createSuccessResponse(message) else createErrorResponse(message)
        } else if (params.has(ISyncDevicesToHAService.SEARCH_HA_LAN)) {
            // Both the LAN search and the device-list sync answer success as soon as they are
            // handed off, even when syncToHAService is null.
            ServiceManager.syncToHAService?.handleSearchHALan(context, params)
            return createSuccessResponse(message)
        } else if (params.has(ISyncDevicesToHAService.SYNC_HA_DEVICE_LIST)) {
            ServiceManager.syncToHAService?.handleSyncHADevice(params)
            return createSuccessResponse(message)
        } else if (params.has("syncDefenseToHA")) {
            val syncDefenseToHA = params.getBoolean("syncDefenseToHA")
            val result = ServiceManager.syncToHAService?.handleSyncDefenseToHA(syncDefenseToHA)
            return if (result == true) createSuccessResponse(message) else createErrorResponse(message)
        } else if (params.has("syncDefenseToMatter")) {
            // handleSyncDefenseToMatter stores the flag locally even when it then fails for lack
            // of the bridge service.
            val result = handleSyncDefenseToMatter(context, params)
            return if (result) createSuccessResponse(message) else createErrorResponse(message)
        } else if (params.has("relationalBind") || params.has("relationalUnBind")) {
            // Both keys lead to one handler, which reads the bind and unbind lists independently.
            val result = handleRelationalBindOrUnBind(context, params)
            return if (result) createSuccessResponse(message) else createErrorResponse(message)
        } else if (params.has("matterPair")) {
            try {
                // The pairing state is applied first. Only after that succeeds are the temporary
                // QR and manual codes read from the bridge service, so they reflect the new state.
                val result = handleMatterPair(context, params)
                if (!result) throw IllegalStateException("控制配对失败")
                val matterBridgeService = ServiceHub.getInstance(context).getMatterBridgeService()
                    ?: throw IllegalStateException("获取 MatterBridgeService 失败")
                val tmpQrCode = matterBridgeService.matterQrCode
                val tmpPairingCode = matterBridgeService.matterManualCode

                // Only state "on" reports the pairing timestamp. Any other state skips the report
                // but still returns the codes.
                if (params.getJSONObject("matterPair").getString("state") == "on") {
                    val reportResult = reportMatterPairTs(context)
                    if (!reportResult) throw IllegalStateException("上报进入配对时间失败")
                }
                // Reply shape: config {"tmpQrCode": ..., "tmpPairingCode": ...}, next to error 0
                // and the echoed identifiers.
                return createConfigSuccessResponse(
                    message, mapOf(
                        "tmpQrCode" to tmpQrCode,
                        "tmpPairingCode" to tmpPairingCode
                    )
                )
            } catch (e: Exception) {
                // Any failure in this sequence is logged and turned into a generic 400 reply. This
                // includes a missing service, a failed pairing call or a failed timestamp report.
                Logger.e(TAG, "处理 Matter Bridge 配对失败：$e")
                return createErrorResponse(message)
            }
        } else if (params.has("removeFabrics")) {
            val result = handleRemoteFabrics(context, params)
            return if (result) createSuccessResponse(message) else createErrorResponse(message)
        } else if (params.has("updateFabricList")) {
            val result = handleUpdateFabricList(context, params)
            return if (result) createSuccessResponse(message) else createErrorResponse(message)
        } else if (params.has("addCamera")) {
            // The camera handlers return true once parsing succeeds and the save is requested. The
            // later asynchronous outcome does not change this reply.
            val result = handleAddCamera(context, params)
            return if (result) createSuccessResponse(message) else createErrorResponse(message)
        } else if (params.has("updateCameraList")) {
            val result = handleUpdateCamera(context, params)
            return if (result) createSuccessResponse(message) else createErrorResponse(message)
        } else if (params.has("removeCamera")) {
            val result = handleRemoveCamera(context, params)
            return if (result) createSuccessResponse(message) else createErrorResponse(message)
        } else if (params.has("enableAccessibilityButton")) {
            val result = BackButtonServiceManager.handleEnableAccessibilityButtonWSUpdate(context, params)
            return if (result) createSuccessResponse(message) else createErrorResponse(message)
        } else if (params.has("HAInfo")) {
            // Null means an absent service or no result, and is answered with 400.
            val result = ServiceManager.syncHAToMatterService?.handleHAInfo(context, params)
            return if (result != null) {
                createConfigSuccessResponse(message, result)
            } else {
                createErrorResponse(message)
            }
        } else if (params.has("queryHAIntegration")) {
            val result = ServiceManager.syncHAToMatterService?.handleQueryHAIntegration(params)
            return if (result != null) {
                createConfigSuccessResponse(message, result)
            } else {
                createErrorResponse(message)
            }
        } else if (params.has("syncEntitiesToMatter")) {
            // getString throws if message lacks sequence. The sequence goes to the service with
            // params, and this branch falls through to return null.
            val sequence = message.getString("sequence")
            ServiceManager.syncHAToMatterService?.handleSyncEntitiesToMatter(sequence, params)
        } else if (params.has("unLinkHA")) {
            val result = ServiceManager.syncHAToMatterService?.handleUnLinkHA(params)
            return if (result == true) createSuccessResponse(message) else createErrorResponse(message)
        } else if (params.has("dndMode")) {
            // 获取 dnd 模式下发参数
            val dndModeStr = params.getString("dndMode")
            // Parsed with DndModeGsonProvider's Gson rather than the shared instance. Malformed
            // JSON throws out of handleParams, since nothing here catches it.
            val config = DndModeGsonProvider.gson.fromJson(dndModeStr, DndConfig::class.java)
            // 处理设置
            DndRuntime.updateConfig(context, config)
            // 回应长连接
            return createSuccessResponse(message)
        } else if (params.has("switchesOutletName")) {
            try {
                // Any exception here, such as a value that is not an object, is caught and turned
                // into a 400 reply.
                val switchesOutletName = params.getJSONObject("switchesOutletName")
                val jsonStr = switchesOutletName.toString()
                val deviceid = StaticDataManager.getDeviceID()

                Log.d(TAG, "set switchesOutletName jsonStr=$jsonStr, deviceid=$deviceid")

                val channelNameRepository = ChannelNameRepository.getInstance(context)
                // The whole object is stored as one JSON string keyed by this device's own id from
                // StaticDataManager, not by the message's deviceid.
                channelNameRepository.setChannelName(deviceid, jsonStr)

                return createSuccessResponse(message)
            } catch (ex: Exception) {
                Logger.d(TAG, "set switchesOutletName fail e=$ex")
                return createErrorResponse(message)
            }
        } else if (params.has("syncDeviceList")) {
            val sequence = message.getString("sequence")
            // Success is returned as soon as the request is handed off, whether or not
            // btHomeService exists.
            ServiceManager.btHomeService?.handleSyncDeviceToMatter(sequence, params)
            return createSuccessResponse(message)
        } else if (params.has("removeBTDevice")) {
            val result = ServiceManager.btHomeService?.handleRemoveDevice(params)
            return if (result == true) createSuccessResponse(message) else createErrorResponse(message)
        } else if(params.has("addBtDevice")){
            val result = ServiceManager.btHomeService?.handleAddDeviceDiscover(params)
            return if (result == true) createSuccessResponse(message) else createErrorResponse(message)
        } else if(params.has("authBTDevice")){
            // 处理 蓝牙 扫码
            val sequence = message.getString("sequence")
            // A null result, from an absent service or a failed authorisation, answers 400.
            // Otherwise the result is sent under config.
            val result = ServiceManager.btHomeService?.handleAuthDevice(sequence,params)
            return if (result != null) {
                createConfigSuccessResponse(message, result)
            } else {
                createErrorResponse(message)
            }
        } else if(params.has("setWeatherCityInfo")) {
            // 设置城市信息的版本（长连接方式）
            handleSettingWeatherCityInfo(context, message, params)
        } else if(params.has("uiActive")){
            // getDouble throws if the value is not numeric, and nothing here catches it.
            val uiActive = params.getDouble("uiActive")
            val deviceid = StaticDataManager.getDeviceID()
            DeviceUIActiveManager.startDeviceUIActive(deviceid, uiActive)
        } else {
            // 遍历所有key
            val keys = params.keys().asSequence().toList()

            // Empty params produce no reply at all.
            if (keys.isEmpty()) return null

            // 遍历，直到有key控制失败
            for (key in keys) {
                // getString coerces non-string values to their string form, so numbers, booleans,
                // arrays and objects all reach the handlers as text.
                val value = params.getString(key)
                // Tri-state result. Null means the key is not special, so its raw string is stored
                // through DeviceInfoRepository. False stops the loop with a 400 reply, and keys
                // handled earlier in the loop stay applied. True moves on to the next key.
                val specialControlResult = handleSpecialParams(context, key, value, params, message)
                if (specialControlResult != null) {
                    if (!specialControlResult) {
                        return createErrorResponse(message)
                    }
                } else {
                    DeviceInfoRepository.setDeviceInfoParam(
                        key,
                        value
                    )
                }
            }
        }
        // Reached by branches that send no reply and by a generic loop that finished without a
        // failure.
        return null
    }

    /**
     * 处理特殊参数（返回 null 表示不是特殊参数,请走通用模式,返回false表示处理失败,返回true表示处理成功）
     */
    private suspend fun handleSpecialParams(
        context: Context,
        key: String,
        value: String,
        params: JSONObject,
        message: JSONObject
    ): Boolean? {
        // Read once for every key, so the message must carry sequence even for a key that is later
        // stored generically. A missing sequence throws.
        val sequence = message.getString("sequence")
        when {
            // 场景安防状态
            key in listOf("securitySetting1", "securitySetting2", "securitySetting3") -> {
                // The securitySetting keys are treated as handled once dispatched, and return true
                // whatever the manager does with them.
                val securityManager = SecurityManager.getInstance(context)
                securityManager.handleSecuritySetting(key, value)
                return true
            }
            // 蜂鸣器控制场景
            key == "buzzerAlarm" && !params.has("voiceAlert") && !params.has("criticalAlert") -> {
                SceneManager.handleBuzzerAlarm(value, sequence)
                return true
            }
            // 打开或关闭场景本地语音
            key == "voiceAlert" -> {
                SceneManager.handleSceneVoiceAlert(value, sequence)
                return true
            }
            key == "switches" -> {
                // The typed array is re-read from params instead of using the coerced string in
                // value. A value that is not an array throws out of the loop.
                val switches = params.getJSONArray(key).toList()
                val result = OperatorUtil.changeDeviceStatus(
                    context,
                    StaticDataManager.getDeviceID(),
                    mapOf(key to switches),
                    ControlSource.WebSocket
                )
                Log.d(TAG, "长连接控制结果为: $result")
                // Only a result of 0 counts as success. Any other code makes handleParams answer
                // 400.
                return result == 0
            }
            key == "localKeyPass" -> {
                // Same pattern as switches, with the value taken as a JSON object converted to a
                // map.
                val localKeyPass = params.getJSONObject(key).toMap()
                val result = OperatorUtil.changeDeviceStatus(
                    context,
                    StaticDataManager.getDeviceID(),
                    mapOf(key to localKeyPass),
                    ControlSource.WebSocket
                )
                Log.d(TAG, "长连接控制结果为: $result")
                return result == 0
            }
            key == "criticalAlert" -> {
                SceneManager.handleSceneCriticalAlert(value, sequence)
                return true
            }

            // 安防参数设置
            key == "securityType" -> {
                val securityManager = SecurityManager.getInstance(context)
                securityManager.handleSecurityType(value)
                return true
            }

            // LED灯光配置控制
            key == "openLED" -> {
                SceneManager.handleOpenLED(context, value)
                return true
            }

            // 获取摄像头回放视频
            key == "videoSegment" -> {
                // The boolean is passed through directly, so false makes handleParams answer 400.
                return SceneManager.handleVideoSegment(value)
            }

            // 天气环境参数
            key in listOf(
                "temperature",
                "weather",
                "tempRange"
            ) -> {
                // All three weather keys are stored by name in CityInfoRepository with their raw
                // string value.
                val cityInfoRepository = CityInfoRepository.getInstance(context)
                cityInfoRepository.setCityInfo(key, value)
                return true
            }

            // 标记设备是否取得root权限
            key == "rooted" -> {
                // The flag is stored like a generic parameter and is also applied.
                // toBooleanStrictOrNull accepts only exactly "true" or "false", so "TRUE", "1" or
                // "" are taken as false.
                DeviceInfoRepository.setDeviceInfoParam(
                    key,
                    value
                )
                val parseBool = value.toBooleanStrictOrNull() ?: false
                RootManager.handleRoot(parseBool)
                return true
            }

            // 涡轮模式
            key == "turboMode" -> {
                // Same strict parsing as rooted. An absent zigbeeService makes the call a no-op,
                // yet true is still returned.
                val enable = value.toBooleanStrictOrNull() ?: false
                ServiceManager.zigbeeService?.sendTransmitPower(enable)
                return true
            }

            // 本地场景数据同步
            RemoteLocalSceneManager.LocalSceneType.fromValue(key) != null -> {
                // Any key recognised by LocalSceneType.fromValue is routed here with its raw
                // string.
                RemoteLocalSceneManager.getInstance(context).handleRemoteLocalScene(key, value)
                return true
            }

            // 发送webrtc自定义指令。用于做安卓旧版远程兼容
            key == WebRtcMasterListener.WEBRTC_PARAMS_KEY -> {
                // A new Gson instance parses the channel. Malformed JSON throws out of the loop.
                val channel = Gson().fromJson(value, WebRtcModel.Channel::class.java)
                WebRtcCompatibleListener.receiveMasterChannel(context, channel)
                return true
            }

            // Consumed with no action, which keeps this key out of DeviceInfoRepository.
            key == WebRtcClientManager.CANCEL_CALL_TAG -> {
                return true
            }

            // 切换zigbee网络角色
            key == "switchZigbeeNetworkRole" -> {
                ServiceManager.zigbeeService?.handleSwitchZigbeeNetworkRole(value)
                return true
            }
        }

        // Unknown keys return null, so handleParams stores them generically.
        return null
    }

    /**
     * Applies an add, update or delete of the web shortcut described by payload. Each change is
     * reported first, and local lists are replaced only when the report's error value is 0, so a
     * failed report leaves local state unchanged.
     */
    private suspend fun handleWebShortcutAction(params: JSONObject) {
        val webShortcutAction = params.getString("webShortcutAction")
        val payload = params.getJSONObject("payload")
        // The org.json payload is re-parsed as a Gson JsonElement because WebShortcutInfo.fromJson
        // takes that type. A null result aborts with a log entry.
        val payloadElement = gson.fromJson(payload.toString(), JsonElement::class.java)
        val webShortcutInfo = WebShortcutInfo.fromJson(payloadElement)
        if (webShortcutInfo == null) {
            Log.e(TAG, "解析 WebShortcut 失败")
            return
        }
        when(webShortcutAction){
            "add" -> {
                // Custom shortcuts get the favicon of their url as their icon before the list is
                // built.
                if (webShortcutInfo.type == WebShortcutType.CUSTOM) webShortcutInfo.iconUrl =
                    WebUtils.getFaviconUrl(webShortcutInfo.url)
                val newWebShortcutList = WebShortcutRepository.addWebShortcut(webShortcutInfo)
                val showablePannelList = PannelsRepository.addShowablePannel(WEB_SHORTCUT_TAG + webShortcutInfo.id)
                val addWebShortcutReport = WebShortcutRepository.reportWebShortcutListAndShowablePannels(
                    newWebShortcutList,
                    showablePannelList
                )
                // A null report also counts as failure, because null != 0, so nothing is
                // persisted.
                if (addWebShortcutReport?.get("error") != 0) {
                    Log.e(TAG, "添加 webShortcut 上报失败")
                    return
                }
                // The shortcut list and the panel list are saved together, only after a successful
                // report.
                WebShortcutRepository.setWebShortcutList(newWebShortcutList)
                PannelsRepository.setShowablePannels(showablePannelList)
                // Custom shortcuts stop here. Other types are removed from the found list, which
                // is then saved and reported again without checking that report.
                if (webShortcutInfo.type == WebShortcutType.CUSTOM) return
                val newFoundWebShortcutList = WebShortcutRepository.removeFoundWebShortcutById(webShortcutInfo.id)
                WebShortcutRepository.setFoundWebShortcutList(newFoundWebShortcutList)
                WebShortcutRepository.reportFoundWebShortcutList()
            }
            "update" -> {
                if (webShortcutInfo.type == WebShortcutType.CUSTOM) {
                    val currentWebShortcutInfo =
                        WebShortcutRepository.getWebShortcutById(webShortcutInfo.id)
                    // The favicon is fetched again only when the url differs from the stored one,
                    // including when no stored shortcut has this id.
                    if (currentWebShortcutInfo?.url != webShortcutInfo.url) {
                        webShortcutInfo.iconUrl =
                            WebUtils.getFaviconUrl(webShortcutInfo.url)
                    }
                }
                val newWebShortcutList = WebShortcutRepository.updateWebShortcut(webShortcutInfo)
                val updateWebShortcutReport =
                    WebShortcutRepository.reportWebShortcutList(newWebShortcutList)
                // Requires exactly 0. A null report or any other code keeps the old list.
                if (updateWebShortcutReport?.get("error") == 0) {
                    WebShortcutRepository.setWebShortcutList(newWebShortcutList)
                } else {
                    Log.e(TAG, "更新 webShortcut 上报失败")
                }
            }

            "delete" -> {
                val newWebShortcutList = WebShortcutRepository.removeWebShortcut(webShortcutInfo.id)
                // The panel key is built with the same prefix as in the add branch, so the
                // matching entry is removed.
                val showablePannelList = PannelsRepository.removeShowablePannel(WEB_SHORTCUT_TAG + webShortcutInfo.id)
                val deleteWebShortcutReport = WebShortcutRepository.reportWebShortcutListAndShowablePannels(
                    newWebShortcutList,
                    showablePannelList
                )
                if (deleteWebShortcutReport?.get("error") == 0) {
                    WebShortcutRepository.setWebShortcutList(newWebShortcutList)
                    PannelsRepository.setShowablePannels(showablePannelList)
                } else {
                    Log.e(TAG, "删除 webShortcut 上报失败")
                }
            }
            else -> {
                Log.e(TAG, "未知的 webShortcutAction: $webShortcutAction")
            }
        }
    }

    /**
     * 处理定时消息
     *
     * @param timers 设置timers的数组
     * @param message 整条长连接消息的JSONObject
     */
    fun handleTimers(context: Context, timers: JSONArray, message: JSONObject): String {
        // deviceid comes from the message, not from StaticDataManager, and getString throws if it
        // is absent.
        val deviceid = message.getString("deviceid")
        val name = mutableListOf<Any>()
        // The timers are copied into a plain mutable list that the background job receives.
        name.addAll(timers.toList())
        Log.d(TAG, "收到的原数据：timers=$timers")
        val localSceneRepository = LocalSceneRepository.getInstance(context)

        // Processed on a new Default-dispatcher scope not tied to any caller. The success reply is
        // therefore returned at once and does not reflect whether the timers were applied.
        CoroutineScope(Dispatchers.Default).launch {
            handleTimersBody(deviceid, name, localSceneRepository, context)
        }
        return createSuccessResponse(message)
    }

    /**
     * 处理是否同步安防信息到 Matter Bridge
     */
    private suspend fun handleSyncDefenseToMatter(context: Context, params: JSONObject): Boolean {
        // 处理参数
        val isSync = params.getBoolean("syncDefenseToMatter")
        // 本地保存
        SecuritySyncRepository.syncDefenseToMatter = isSync
        // 获取 MatterBridgeService
        val matterBridgeService = ServiceHub
            .getInstance(context).getMatterBridgeService()
        // The flag was already saved above, so it stays stored even when false is returned here.
        if (matterBridgeService == null) {
            Logger.e(TAG, "handleSyncDefenseToMatter Fail: matterBridgeService 为 null")
            return false
        }
        // coroutineScope suspends until syncDefenseToMatterBody finishes, so its boolean decides
        // the reply.
        return coroutineScope { syncDefenseToMatterBody(matterBridgeService, isSync) }
    }

    /**
     * 处理 Matter Bridge 配对信息
     */
    private suspend fun handleRelationalBindOrUnBind(context: Context, params: JSONObject): Boolean {
        // 获取可绑定设备数据
        val bindList: List<Any> = try {
            // An absent key or unparseable JSON yields an empty list. The unbind list below uses
            // the same fallback and also treats a blank string as empty.
            val relationalBindStr = params.getString("relationalBind")
            gson.fromJson(relationalBindStr, RelationalBindTypeToken().type)
        } catch (e: Exception) {
            listOf<Any>()
        }
        // 获取可解绑设备数据
        val unbindList: List<Any> = try {
            val relationalUnbindStr = params.getString("relationalUnBind")
            if (relationalUnbindStr.isNotBlank()) gson.fromJson(
                relationalUnbindStr,
                RelationalUnBindTypeToken().type
            ) else listOf<Any>()
        } catch (e: Exception) {
            listOf<Any>()
        }
        // 获取 MatterBridgeService
        val matterBridgeService = ServiceHub
            .getInstance(context).getMatterBridgeService()
        if (matterBridgeService == null) {
            Logger.e(TAG, "handleRelationalBindOrUnBind Fail: matterBridgeService 为 null")
            return false
        }
        // 可与段内部忽略异常（非阻塞异步方法）
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
        // 处理 matter 绑定设备批量
        CoroutineScopeUtils.launchWithoutAwaitResult(scope) {
            // Neither batch is awaited. The method returns true as soon as both are launched, so
            // the reply does not reflect their outcome.
            matterBridgeService.handleDeviceMatterSyncBatch(bindList as List<String>, true, it)
        }
        // 处理 matter 解绑设备批量
        CoroutineScopeUtils.launchWithoutAwaitResult(scope) {
            // The false flag selects unbinding for this batch, where the batch above passes true
            // for binding.
            matterBridgeService.handleDeviceMatterSyncBatch(unbindList as List<String>, false, it)
        }
        return true
    }

    /**
     * 处理远程 移除 Fabrics 列表
     */
    private suspend fun handleRemoteFabrics(context: Context, params: JSONObject): Boolean {
        val removeFabricsList: List<Any> = try {
            val removeFabricsStr = params.getString("removeFabrics")
            // A blank string returns true at once, since there is nothing to remove. A parse error
            // falls back to an empty list, which also returns true below.
            if (removeFabricsStr.isNotBlank()) gson.fromJson(
                removeFabricsStr,
                ToRemoveFabricsTypeToken().type
            ) else return true
        } catch (e: Exception) {
            listOf<Any>()
        }
        if (removeFabricsList.isEmpty()) return true
        // 获取 FabricManager
        val fabricManager = FabricManager.getInstance(context)
        // 处理 Fabrics 删除
        return fabricManager.batchRemoveFabricsViaMqtt(removeFabricsList as List<String>)
    }

    /**
     * 处理刷新 Fabric
     */
    private suspend fun handleUpdateFabricList(context: Context, params: JSONObject): Boolean {
        // A false value means no report is wanted and counts as success. A missing or non-boolean
        // value throws and yields false.
        try {
            // 获取是否上报
            if (params.getBoolean("updateFabricList") == false) return true
            // 进行上报
            return reportFabrics(context)
        } catch (e: Exception) {
            Logger.e(TAG, "处理刷新 Fabric 失败：$e")
            return false
        }
    }

    /**
     * 处理 长连接 Matter 配对状态信息
     */
    private suspend fun handleMatterPair(context: Context, params: JSONObject): Boolean {
        // Any exception, including a missing state or bridge service, is logged and ends in false,
        // the same as a failed body.
        try {
            // 获取 matterPair
            val matterPair = params.getJSONObject("matterPair")
            // 获取 state
            val state = matterPair.getString("state")
            // 获取 duration
            val duration = when {
                // An absent duration is passed on as -1.
                matterPair.has("duration") -> matterPair.getInt("duration")
                else -> -1
            }
            // 获取 MatterBridgeService
            val matterBridgeService = ServiceHub.getInstance(context).getMatterBridgeService()
                ?: throw IllegalStateException("处理 matterPair 长连接时，matterBridgeService 为 null")
            // 可与段内部忽略异常（非阻塞异步方法）
            return coroutineScope { matterPairBody(matterBridgeService, state, duration) }
        } catch (e: Exception) {
            Logger.e(TAG, "处理 Matter Bridge 进出配对失败：$e")
        }
        return false
    }

    /**
     * 获取 Matter Bridge 配对时间
     */
    @Throws(RemoteException::class)
    private suspend fun reportMatterPairTs(context: Context): Boolean {
        // 获取 MatterBridgeService
        val matterBridgeService = ServiceHub.getInstance(context).getMatterBridgeService()
            ?: throw IllegalStateException("获取 MatterBridgeService 失败")
        // 获取配对时间
        val ts = matterBridgeService.getMatterPairTs()
        // -1 marks a missing pairing timestamp. Throwing here lets the matterPair branch turn it
        // into a 400 reply.
        if (ts == -1L) throw IllegalStateException("matterPairTs 无效")
        // The report runs on the IO dispatcher, and its boolean is returned to the matterPair
        // branch.
        return withContext(Dispatchers.IO) { reportMatterPairTsBody(ts) }
    }

    /**
     * 上报 可展示的 控制器
     */
    private suspend fun reportFabrics(context: Context): Boolean {
        // 获取 fabricManager
        val fabricManager = FabricManager.getInstance(context)
        // 获取 可展示的配网列表
        val fabrics = fabricManager.getShowableFabrics()
        // Showable fabrics are collected first and then reported on IO. The body's boolean becomes
        // the result.
        return withContext(Dispatchers.IO) { reportFabricsBody(fabrics) }
    }

    /**
     * 处理 新增摄像头参数
     */
    private fun handleAddCamera(context: Context, params: JSONObject): Boolean {
        try {
            Logger.d(TAG, "新增摄像头$params")
            val addCameraObject = params.getJSONObject("addCamera")
            val cameraName = addCameraObject.getString("name")
            val rtspUrl = addCameraObject.getString("rtspUrl")
            val cameraTypeStr = addCameraObject.getString("type")
            // Matching is case-insensitive, and any string other than "diy" maps to RTSP. For
            // example, "Rtsp" and "onvif" both become RTSP.
            val cameraType: CameraType = when (cameraTypeStr.uppercase()) {
                "DIY" -> CameraType.DIY
                "RTSP" -> CameraType.RTSP
                else -> CameraType.RTSP
            }

            // 根据摄像头类型调用相应的Manager
            when (cameraType) {
                // For DIY cameras the rtspUrl field is passed as the image path.
                CameraType.DIY -> {
                    // DIY摄像头
                    DIYCameraManager.instance.saveNewCamera(
                        context = context,
                        deviceName = cameraName,
                        imagePath = rtspUrl,
                        onResult = { result ->
                            when (result) {
                                is CameraResult.Success -> {
                                    // Each success callback starts its own IO coroutine for the
                                    // list report, so reporting is not run on the thread that
                                    // invokes the callback.
                                    CoroutineScope(Dispatchers.IO).launch { reportCameraListFirst(context) }
                                }
                                is CameraResult.Error -> {
                                    Logger.e("WebSocket", "添加摄像头失败: ${result.message}")
                                }
                            }
                        }
                    )
                }
                else -> {
                    // 其他摄像头类型
                    RTSPCameraManager.instance.saveNewCamera(
                        context = context,
                        deviceName = cameraName,
                        rtspUrl = rtspUrl,
                        cameraType = cameraType,
                        onResult = { result ->
                            when (result) {
                                is CameraResult.Success -> {
                                    Logger.i("WebSocket", "添加摄像头成功")
                                    CoroutineScope(Dispatchers.IO).launch { reportCameraListFirst(context) }
                                }
                                is CameraResult.Error -> {
                                    Logger.e("WebSocket", "添加摄像头失败: ${result.message}")
                                }
                            }
                        }
                    )
                }
            }

            // True only means parsing succeeded and the save was requested. The outcome arrives
            // later in onResult.
            return true
        } catch (e: Exception) {
            Logger.e("WebSocket", "handleAddCamera失败: ${e}")
            return false
        }
    }

    /**
     * 处理 修改摄像头参数
     */
    private fun handleUpdateCamera(context: Context, params: JSONObject): Boolean {
        try {
            Logger.d(TAG, "修改摄像头$params")
            val updateCameraObject = params.getJSONObject("updateCameraList")
            val cameraId = updateCameraObject.getString("deviceId")
            val cameraName = updateCameraObject.getString("name")
            val rtspUrl = updateCameraObject.getString("rtspUrl")
            val cameraTypeStr = updateCameraObject.getString("type")
            // createTime must be present and readable as a long. Any missing field throws and
            // returns false.
            val createTime = updateCameraObject.getLong("createTime")
            val cameraType: CameraType = when (cameraTypeStr.uppercase()) {
                "DIY" -> CameraType.DIY
                "RTSP" -> CameraType.RTSP
                else -> CameraType.RTSP
            }

            // 构造 CameraData 对象
            val cameraData = CameraData(
                deviceId = cameraId,
                name = cameraName,
                rtspUrl = rtspUrl,
                imagePath = null,
                createTime = createTime,
                type = cameraType
            )

            // 根据摄像头类型调用相应的Manager
            when (cameraType) {
                // Both managers receive the same CameraData. Success reports with
                // reportCameraListSecond, while adding uses reportCameraListFirst.
                CameraType.DIY -> {
                    // DIY摄像头
                    DIYCameraManager.instance.updateCamera(
                        context = context,
                        cameraData = cameraData,
                        onResult = { result ->
                            when (result) {
                                is CameraResult.Success -> {
                                    Logger.i("WebSocket", "修改摄像头成功")
                                    CoroutineScope(Dispatchers.IO).launch { reportCameraListSecond(context) }
                                }
                                is CameraResult.Error -> {
                                    Logger.e("WebSocket", "修改摄像头失败: ${result.message}")
                                }
                            }
                        }
                    )
                }
                else -> {
                    // 其他Camera
                    RTSPCameraManager.instance.updateCamera(
                        context = context,
                        cameraData = cameraData,
                        onResult = { result ->
                            when (result) {
                                is CameraResult.Success -> {
                                    Logger.i("WebSocket", "修改摄像头成功")
                                    CoroutineScope(Dispatchers.IO).launch { reportCameraListSecond(context) }
                                }
                                is CameraResult.Error -> {
                                    Logger.e("WebSocket", "修改摄像头失败: ${result.message}")
                                }
                            }
                        }
                    )
                }
            }

            return true
        } catch (e: Exception) {
            Logger.e("WebSocket", "handleUpdateCamera失败: ${e}")
            return false
        }
    }

    /**
     * 处理 删除摄像头参数
     */
    private fun handleRemoveCamera(context: Context, params: JSONObject): Boolean {
        try {
            Logger.d(TAG, "删除摄像头$params")
            val removeCameraArray = params.getJSONArray("removeCamera")
            // Only the first id in the array is deleted. An empty array throws and returns false.
            val deviceId = removeCameraArray.getString(0)

            // 调用 BaseCameraManager 删除摄像头
            BaseCameraManager.getInstance().deleteCamera(
                context = context,
                deviceId = deviceId,
                onResult = { result ->
                    when (result) {
                        is CameraResult.Success -> {
                            Logger.i("WebSocket", "删除摄像头成功")
                            CoroutineScope(Dispatchers.IO).launch { reportCameraList(context) }
                        }
                        is CameraResult.Error -> {
                            Logger.e("WebSocket", "删除摄像头失败: ${result.message}")
                        }
                    }
                }
            )

            return true
        } catch (e: Exception) {
            Logger.e("WebSocket", "handleRemoveCamera失败: ${e}")
            return false
        }
    }

    /**
     * 处理 校准 确认标记
     */
    suspend fun handleCalibration(
        device: DeviceEntity,
        params: Map<String, Any?>
    ) {
        val protocol = UIIDCommonConfig.createProtocol(device.uiId)

        // Only protocols implementing CalibrationFunction take part. Any other uiid returns
        // without action.
        if (protocol is CalibrationFunction) {
            // A start command records the confirmation properties, reports them as an Update for
            // this device and arms a timeout. Params that are not a start cancel the device's
            // pending timer.
            if (protocol.isCalibrationStart(params.toMap())) {
                val calibrationConfirmMap = protocol.onCalibrationCommandSent(device.deviceId, params.toMap())
                // A null map skips the status update and the report, but the timer is still
                // started.
                if (calibrationConfirmMap != null) {
                    DeviceStatusManager.updateStatusProperties(device.deviceId, calibrationConfirmMap)
                    ServiceManager.webSocketService?.reportDeviceMessage(
                        device.deviceId, IWebSocketService.ReportType.Update,
                        calibrationConfirmMap
                    )
                }
                // If the timer expires, handleCalibrationTimeout runs with the same protocol and
                // device.
                CalibrationTimeoutManager.startTimer(
                    deviceId = device.deviceId,
                    timeoutMs = protocol.getCalibrationTimeoutMs()
                ) {
                    handleCalibrationTimeout(protocol, device)
                }
            } else {
                CalibrationTimeoutManager.cancelTimer(device.deviceId)
            }
        }
    }

    /**
     * 处理 设置天气和城市信息的版本（长连接方式）
     */
    private fun handleSettingWeatherCityInfo(context: Context, message: JSONObject, params: JSONObject) {
        // Any missing field, including sequence, is logged. The method then returns without a
        // reply or a pending registration.
        try {
            val setWeatherCityInfo = params.getJSONObject("setWeatherCityInfo")
            val method = setWeatherCityInfo.getString("method")
            val lon = setWeatherCityInfo.getString("lon")
            val lat = setWeatherCityInfo.getString("lat")
            val cityName = setWeatherCityInfo.getString("cityName")
            // 获取长连接的 sequence
            val sequence = message.getString("sequence")
            val deviceid = StaticDataManager.getDeviceID()
            // Registered before the coroutine starts, so the entry keyed by device id and
            // "setWeatherCityInfo" exists before the background work can finish.
            AsyncResponseManager.registerPendingRequest(deviceid, "setWeatherCityInfo", sequence)
            // Coordinates are passed as strings, lat before lon.
            CoroutineScope(Dispatchers.IO).launch {
                handleSettingWeatherCityInfoBody(lat, lon, context, cityName, method, deviceid, "setWeatherCityInfo")
            }
        } catch (e: Exception) {
            Logger.e(TAG, "处理天气校准失败: ${e}", e)
        }
    }

    // ================================================================
    // ================== 返回长连接响应 ==================
    // ================================================================

    // 创建成功响应
    fun createSuccessResponse(message: JSONObject): String {
        // Each builder throws JSONException when sequence, apikey or deviceid is missing from
        // message. That exception leaves the handler that called it.
        val sequence = message.getString("sequence")
        val apikey = message.getString("apikey")
        val deviceid = message.getString("deviceid")

        // mapOf keeps insertion order, so the output reads
        // {"error":0,"sequence":...,"apikey":...,"deviceid":...}.
        val response = mapOf(
            "error" to 0,
            "sequence" to sequence,
            "apikey" to apikey,
            "deviceid" to deviceid
        )

        return gson.toJson(response)
    }

    // 创建包含config的成功响应
    fun createConfigSuccessResponse(message: JSONObject, config: Map<*, *>): String {
        // Same fields plus config, serialised as a nested object. For example, a map {tmpQrCode:
        // ...} appears as "config":{"tmpQrCode":...}.
        val sequence = message.getString("sequence")
        val apikey = message.getString("apikey")
        val deviceid = message.getString("deviceid")

        val response = mapOf(
            "error" to 0,
            "sequence" to sequence,
            "apikey" to apikey,
            "deviceid" to deviceid,
            "config" to config
        )

        return gson.toJson(response)
    }

    // 创建错误响应
    fun createErrorResponse(message: JSONObject, errorCode: Int = 400): String {
        // errorCode defaults to 400. Callers also pass service codes through, such as the
        // thermostat or sub-device result.
        val sequence = message.getString("sequence")
        val apikey = message.getString("apikey")
        val deviceid = message.getString("deviceid")

        val response = mapOf(
            "error" to errorCode,
            "sequence" to sequence,
            "apikey" to apikey,
            "deviceid" to deviceid
        )

        return gson.toJson(response)
    }

}
