/*
 * Bridges MQTT traffic between the app and an HA adapter middleware in both directions. Incoming
 * handlers parse JSON payloads with Gson and update HAToMatterManager, HAToMatterStateStore,
 * HAToMatterRepository, HAToMatterTransport and DeviceInfoRepository. Each incoming handler
 * catches and logs its own exceptions, so a malformed payload never reaches the caller. onEvent
 * picks one of three event handlers by event name. Outgoing calls build a RequestBody with a fresh
 * UUID id, fixed namespace and function name, publish it to the Request topic, and return whatever
 * mqttManager.publish returns; connectHA and syncDevice differ from that pattern.
 */
package com.galrenex.synchatomatter.mqtt

import com.galrenex.common.log.Logger
import com.galrenex.common.model.AuthHAStatus
import com.galrenex.common.mqtt.MqttMessageConfig
import com.galrenex.common.repository.DeviceInfoRepository
import com.galrenex.common.service_manager.MqttResponse
import com.galrenex.common.utils.MapUtils
import com.galrenex.synchatomatter.business.HAToMatterManager
import com.galrenex.synchatomatter.business.HAToMatterRepository
import com.galrenex.synchatomatter.business.HAToMatterStateStore
import com.galrenex.synchatomatter.business.HAToMatterTransport
import com.galrenex.synchatomatter.model.ConnectInfo
import com.galrenex.synchatomatter.model.EventData
import com.galrenex.synchatomatter.model.RequestBody
import com.galrenex.synchatomatter.model.ResponseBody
import com.galrenex.synchatomatter.model.SyncDeviceResult
import com.google.gson.Gson
import java.util.UUID

object TopicHandler {

    private const val TAG = "HAToMatter_TopicHandler"

    /**
     * The payload is parsed to a generic Map; online is true only when the "online" value equals
     * Boolean true, so a missing key, a null map or the string "true" all yield false.
     */
    suspend fun onAvailability(payload: String) {
        try {
            val map: Map<String, Any?>? = MapUtils.safeCastToMapStringAny(
                Gson().fromJson(payload, Map::class.java)
            )
            Logger.i(TAG, "Availability $map")
            val online = map?.get("online") == true
            Logger.i(TAG, "在线状态：$online")
            // The flag is stored before reconnecting, and reconnectHA runs only on an online
            // report; an offline report just clears the flag.
            HAToMatterManager.isCubeOnline = online
            if(online) HAToMatterManager.reconnectHA()
        } catch (e: Exception) {
            Logger.e(TAG, "处理中间件在线状态上报异常 payload=$payload，reason：$e")
        }
    }

    /**
     * Hands the parsed body to whoever is waiting on config.sequence, always with code 0.
     */
    suspend fun onResponse(payload: String, config: MqttMessageConfig) {
        try {
            val responseBody = Gson().fromJson(payload, ResponseBody::class.java)
            Logger.i(TAG, "收到响应 responseBody=$responseBody")
            // Gson returns null for an empty payload; raising here sends that case to the catch,
            // so nothing is published for the sequence.
            if (responseBody == null) error("转换 ResponseData 为 null")
            HAToMatterManager.mqttManager.publishResponse(config.sequence, MqttResponse(0, "响应到达", responseBody))
        } catch (e: Exception) {
            Logger.e(TAG, "处理响应异常 payload=$payload，reason：$e")
        }
    }

    /**
     * Unknown event names are only debug-logged. This catch covers parse failures, while each
     * event handler catches its own errors.
     */
    suspend fun onEvent(payload: String) {
        try {
            var eventData = Gson().fromJson(payload, EventData::class.java)
            Logger.i(TAG, "事件上报 event=${eventData?.event}")
            if (eventData == null) error("转换 EventData 为 null")
            when (eventData.event) {
                "onHaRefreshToken" -> onHaRefreshToken(eventData)
                "onHaDeviceLoaded" -> onHaDeviceLoaded(eventData)
                "onHaAuthStatusChange" -> onHaAuthStatusChange(eventData)
                else -> Logger.d(TAG, "未处理的事件 ${eventData.event}")
            }
        } catch (e: Exception) {
            Logger.e(TAG, "处理事件上报异常 payload=$payload，reason：$e")
        }
    }

    /**
     * Unlike onResponse, a null parse result is not rejected here and is published as the response
     * body.
     */
    suspend fun onDeviceSyncResult(payload: String, config: MqttMessageConfig) {
        try {
            Logger.i(TAG, "收到同步设备响应 payload=$payload")
            val syncDeviceResult = Gson().fromJson(payload, SyncDeviceResult::class.java)
            HAToMatterManager.mqttManager.publishResponse(
                config.sequence,
                MqttResponse(0, "同步设备响应", syncDeviceResult)
            )
        } catch (e: Exception) {
            Logger.e(TAG, "处理同步设备响应异常 payload=$payload，reason：$e")
        }
    }

    suspend fun onHaAuthStatusChange(eventData: EventData) {
        try {
            Logger.i(TAG, "onHaAuthStatusChange: eventData=$eventData")
            // Gson reads untyped JSON numbers as Double, hence the cast to Number and toInt, e.g.
            // 2.0 becomes 2. A missing or non-numeric value makes the cast throw, and none of the
            // three updates below happen.
            val authStatus = eventData.payload["authStatus"] as Number
            val authStatusInt = authStatus.toInt()
            val authHa = AuthHAStatus.fromValue(authStatusInt)
            // Updates the in-memory state, then reports it, then persists it, in that order; a
            // failure in an earlier step skips the later ones.
            HAToMatterStateStore.setAuthHAStatus(authHa)
            HAToMatterTransport.reportAuthHAStatus(authHa)
            // toJson of an Int gives its decimal text, e.g. 2 becomes "2".
            val jsonStr = Gson().toJson(authHa.value)
            DeviceInfoRepository.setDeviceInfoParam("authHAStatus", jsonStr)
        } catch (e: Exception) {
            Logger.e(TAG, "onHaAuthStatusChange Error: $e")
        }
    }

    /**
     * Both tokens must be present as strings; if either cast fails, the stored ConnectInfo is left
     * unchanged.
     */
    fun onHaRefreshToken(eventData: EventData) {
        try {
            Logger.i(TAG, "onHaRefreshToken: event=${eventData.event}")
            val refreshToken = eventData.payload["refreshToken"] as String
            val accessToken = eventData.payload["accessToken"] as String
            val connectInfo = ConnectInfo(refreshToken, accessToken)
            Logger.i(TAG, "刷新 connectInfo")
            HAToMatterRepository.setConnectInfo(connectInfo)
            Logger.i(TAG, "onHaRefreshToken 更新 Token 成功")
        } catch (e: Exception) {
            Logger.e(TAG, "onHaRefreshToken Error: $e")
        }
    }

    suspend fun onHaDeviceLoaded(eventData: EventData) {
        try {
            Logger.i(TAG, "onHaDeviceLoaded: eventData=$eventData")
            // The value must be a JSON boolean; a missing key or any other type throws before the
            // state store is touched.
            val loaded = eventData.payload["loaded"] as Boolean
            HAToMatterStateStore.setHADeviceLoaded(loaded)
            HAToMatterTransport.reportHADeviceLoaded(loaded)
        } catch (e: Exception) {
            Logger.e(TAG, "onHaDeviceLoaded Error: $e")
        }
    }

    /**
     * Only checks reachability through the adapter; returns publish's result, which may be null.
     */
    suspend fun checkIPAndPort(
        ip: String,
        port: String,
        protocol: String,
        redirectUri: String,
        clientId: String
    ): MqttResponse? {
        Logger.i(TAG, "checkIPAndPort: ip=$ip | port=$port | protocol=$protocol | redirectUri=$redirectUri | clientId=$clientId")
        val requestBody = RequestBody(
            id = UUID.randomUUID().toString(),
            namespace = "cube-adapter-ha",
            params = mapOf(
                "ip" to ip,
                "port" to port,
                "protocol" to protocol,
                "redirectUri" to redirectUri,
                "clientId" to clientId
            ),
            function = "checkIPAndPort"
        )
        return HAToMatterManager.mqttManager.publish(
            MqttClientInfo.Topic.Request.topic,
            Gson().toJson(requestBody)
        )
    }

    suspend fun oauthConnect(
        ip: String,
        port: String,
        protocol: String,
        redirectUri: String,
        clientId: String,
        code: String,
        version: Int,
        traceId: String
    ): MqttResponse? {
        // This request uses a different namespace function name than checkIPAndPort and adds the
        // authorization code, version and traceId to the same connection fields.
        Logger.i(TAG, "oauthConnect: ip=$ip | port=$port | protocol=$protocol | redirectUri=$redirectUri | clientId=$clientId | code=$code | version=$version | traceId=$traceId")
        val requestBody = RequestBody(
            id = UUID.randomUUID().toString(),
            namespace = "cube-adapter-ha",
            params = mapOf(
                "ip" to ip,
                "port" to port,
                "protocol" to protocol,
                "redirectUri" to redirectUri,
                "clientId" to clientId,
                "code" to code,
                "version" to version,
                "traceId" to traceId,
            ),
            function = "oauthConnect"
        )
        // Passes timeout = 6000, whereas checkIPAndPort, queryHAIntegration and unLinkHA leave it
        // at publish's default.
        return HAToMatterManager.mqttManager.publish(
            MqttClientInfo.Topic.Request.topic,
            Gson().toJson(requestBody),
            timeout = 6000
        )
    }

    /**
     * Sends both tokens instead of an authorization code and returns nothing. The log line omits
     * the tokens.
     */
    suspend fun connectHA(
        ip: String,
        port: String,
        protocol: String,
        clientId: String,
        refreshToken: String,
        accessToken: String,
        version: Int
    ) {
        Logger.i(TAG, "connectHA: ip=$ip | port=$port | protocol=$protocol | clientId=$clientId")
        val requestBody = RequestBody(
            id = UUID.randomUUID().toString(),
            namespace = "cube-adapter-ha",
            params = mapOf(
                "ip" to ip,
                "port" to port,
                "protocol" to protocol,
                "clientId" to clientId,
                "refreshToken" to refreshToken,
                "accessToken" to accessToken,
                "version" to version,
            ),
            function = "connectHA"
        )
        // Published without waiting for a reply, so callers get no result and failures are not
        // visible here.
        HAToMatterManager.mqttManager.publishWithoutResponse(
            MqttClientInfo.Topic.Request.topic,
            Gson().toJson(requestBody)
        )
    }

    /**
     * Page and size are forwarded as given, with no range checks.
     */
    suspend fun queryHAIntegration(page: Int, size: Int, traceId: String): MqttResponse? {
        Logger.i(TAG, "queryHAIntegration: page=$page | size=$size | traceId=$traceId")
        val requestBody = RequestBody(
            id = UUID.randomUUID().toString(),
            namespace = "cube-adapter-ha",
            params = mapOf(
                "page" to page,
                "size" to size,
                "traceId" to traceId,
            ),
            function = "queryHAIntegration"
        )
        return HAToMatterManager.mqttManager.publish(
            MqttClientInfo.Topic.Request.topic,
            Gson().toJson(requestBody)
        )
    }

    /**
     * Sends an empty params map; the function name alone identifies the request.
     */
    suspend fun unLinkHA(): MqttResponse? {
        Logger.i(TAG, "unLinkHA")
        val requestBody = RequestBody(
            id = UUID.randomUUID().toString(),
            namespace = "cube-adapter-ha",
            params = mapOf(),
            function = "unLinkHA"
        )
        return HAToMatterManager.mqttManager.publish(
            MqttClientInfo.Topic.Request.topic,
            Gson().toJson(requestBody)
        )
    }


    /**
     * Unlike the other requests, this sends a plain map with no id on the SyncDevice topic, with
     * its own namespace, and the platform is passed as instanceName.
     */
    suspend fun syncDevice(deviceList: List<String>, platform: String): MqttResponse? {
        Logger.i(TAG, "syncDevice: deviceList=$deviceList | platform=$platform")
        val devices = mapOf(
            "namespace" to "cube-connector-cube",
            "deviceIds" to deviceList,
            "instanceName" to platform
        )
        // Uses timeout = 10000, the longest wait among the calls in this object.
        return HAToMatterManager.mqttManager.publish(
            MqttClientInfo.Topic.SyncDevice.topic,
            Gson().toJson(devices),
            timeout = 10000
        )
    }
}
