/*
 * Owns one MQTT client on a local broker and uses it to push Home Assistant broker settings, to
 * query and sync devices, and to remove the HA connection. launchMqtt starts the client, and each
 * onConnected calls connectHABroker. That method collects the stored "mqttInfo" value and wraps
 * each emission under CONFIG_HA_MQTT_BROKER. onMQTTBrokerConfig then builds an HAMQTTBrokerConfig
 * with the certificate paths, and configureHAMQTT publishes it retained.
 * handleLocalWebMQTTBrokerConfig takes settings from a server string, publishes them and then
 * stores them under the same "mqttInfo" key. mattConnectJob is the shared state: cleanReconnect
 * cancels it before any new collector starts, so at most one runs.
 */
package com.galrenex.syncdevicestoha.mqtt

import android.content.Context
import android.util.Log

import androidx.lifecycle.LifecycleCoroutineScope

import com.galrenex.common.log.Logger
import com.galrenex.common.model.HAMQTTInfo
import com.galrenex.common.mqtt.MqttConnectionListener
import com.galrenex.common.mqtt.MqttManager
import com.galrenex.common.repository.DeviceInfoRepository
import com.galrenex.common.service_manager.ISyncDevicesToHAService
import com.galrenex.common.service_manager.MqttResponse
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.syncdevicestoha.SyncDevicesToHAWebSocketManager
import com.galrenex.syncdevicestoha.bussiness.sync_nspanel_pro.SyncNSPanelProToHAManager
import com.galrenex.syncdevicestoha.certificate.CertificateManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.net.URI

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow

import org.json.JSONObject

private const val TAG = "SyncDevicesToHAManager[MQTTConfigManager]"

object MQTTConfigManager {
    /**
     * Subscribes to every SyncDevicesToHASubTopic entry and routes incoming messages to
     * distributeMessage; it is a var, so cleanup and launchMqtt act on whatever instance it
     * currently holds.
     */
    var mqttManager = MqttManager(
        url = MQTTConstant.URL,
        clientId = MQTTConstant.CLIENT_ID,
        userName = MQTTConstant.USER_NAME,
        password = "YOUR_MQTT_PASSWORD",
        topics = SyncDevicesToHASubTopic.entries.map { it.topic },
        distributeMessage = ::distributeMessage,
    )
    /**
     * The coroutine collecting the "mqttInfo" flow; it is null when no collector is running.
     */
    var mattConnectJob: Job? = null
    /**
     * Restarts the client if it is already connected, starts the connection in lifecycleScope, and
     * registers a listener that re-pushes the broker config on every connect.
     */
    fun launchMqtt(context: Context, lifecycleScope: LifecycleCoroutineScope) {
        // Destroys an open session first, so a second call does not leave two live connections.
        if (mqttManager.isMqttConnected()) {
            mqttManager.destroy()
        }
        lifecycleScope.launch {
            mqttManager.launchMqtt()
        }
        mqttManager.addConnectionListener(object : MqttConnectionListener {
            override fun onConnected(reconnect: Boolean, serverURI: String) {
                Logger.d(
                    TAG,
                    "MQTT 连接成功: $serverURI (重连: $reconnect)"
                )
                // Reconnects also land here, and connectHABroker cancels the earlier collector
                // before it starts a new one.
                connectHABroker(context, lifecycleScope)
            }

            override fun onDisconnected(reason: String) {
                Logger.d(TAG, "MQTT 连接断开: $reason")
            }
        })
    }

    fun connectHABroker(context: Context, lifecycleScope: LifecycleCoroutineScope) {
        // Without this cancel, each reconnect would add another collector, and every stored change
        // would be published once per collector.
        cleanReconnect()
        mattConnectJob = lifecycleScope.launch(Dispatchers.IO) {
            // The stored value is read as an untyped map with a null default, so a missing key
            // emits null and the let below skips it.
            val type = object : TypeToken<Map<*, *>>() {}.type
            DeviceInfoRepository.getDeviceInfoParamFlow("mqttInfo", type, null)
                .collect { params ->
                    Logger.d(TAG, "connectHABroker 参数: $params")
                    params?.let {
                        // Round-trips through Gson into the {CONFIG_HA_MQTT_BROKER: {...}} shape
                        // that onMQTTBrokerConfig expects.
                        val json = Gson().toJson(mapOf(ISyncDevicesToHAService.CONFIG_HA_MQTT_BROKER to it))
                        onMQTTBrokerConfig(JSONObject(json), context)
                    }
                }
        }

    }

    /**
     * Returns without publishing when the key is missing, parsing fails, or ip or port is blank;
     * any exception is logged and never reaches the caller.
     */
    suspend fun onMQTTBrokerConfig(params: JSONObject, context: Context) {
        Log.d(TAG, "onMQTTBrokerConfig $params")
        try {
            // 从参数中获取 mqttInfo
            val mqttInfoJson = params.optJSONObject(ISyncDevicesToHAService.CONFIG_HA_MQTT_BROKER) ?: run {
                Logger.e(TAG, "Missing mqttInfo in params")
                return
            }
            // 使用统一的模型解析
            val mqttWSInfo = HAMQTTInfo.fromJson(mqttInfoJson) ?: run {
                Logger.e(TAG, "Failed to parse MQTT config")
                return
            }

            Log.d(TAG, "Parsed mqttWSInfo: $mqttWSInfo")
            // 检查必要参数是否存在
            if (mqttWSInfo.ip.isBlank() || mqttWSInfo.port.isBlank()) {
                // A blank ip or port means no broker is set, so nothing is published.
                return
            }

            // A missing certificate path becomes "", so TlsFiles always holds non-null strings.
            val certificatePath = CertificateManager.getInstance(context)
                .getCACertificatePath() ?: ""
            val clientCertificatePath = CertificateManager.getInstance(context)
                .getClientCertificatePath() ?: ""
            val clientKeyPath = CertificateManager.getInstance(context)
                .getClientPrivateKeyPath() ?: ""
            // 转换 authType String -> Int
            val authTypeInt = mqttWSInfo.authType.toIntOrNull() ?: 0

            // authType "2" becomes 2, while "" or "abc" becomes 0; the two booleans become 1 or 0.
            val mqttBrokerConfig = HAMQTTBrokerConfig(
                ip = mqttWSInfo.ip,
                port = mqttWSInfo.port,
                user = mqttWSInfo.user,
                password = mqttWSInfo.password,
                authType = authTypeInt,
                mqttEnabled = if (mqttWSInfo.mqttEnabled) 1 else 0,
                authEnabled = if (mqttWSInfo.authEnabled) 1 else 0,
                tlsFiles = TlsFiles(
                    caFile = certificatePath,
                    certFile = clientCertificatePath,
                    keyFile = clientKeyPath
                )
            )

            Log.d(TAG, "Parsed MQTT config: $mqttBrokerConfig")

            // 配置 MQTT
            configureHAMQTT(mqttBrokerConfig)
        } catch (e: Exception) {
            Logger.e(TAG, "Error processing MQTT config: ${e.message}")
        }
    }

    /**
     * Runs on IO, publishes the new config, and only then saves it. If anything throws first,
     * nothing is stored.
     */
    suspend fun handleLocalWebMQTTBrokerConfig(
        context: Context,
        server: String,
        username: String,
        password: String,
        authType: String,
        authEnabled: Boolean,
        enable: Boolean,
    ) {
        withContext(Dispatchers.IO) {
            // The password is masked here even though it is published and stored in plain form
            // below.
            Log.d(
                TAG,
                "onMQTTBrokerConfig server=$server | username=$username | password=*** | authType=$authType | authEnabled=$authEnabled| enable=$enable"
            )

            try {
                val certificatePath = CertificateManager.getInstance(context)
                    .getCACertificatePath() ?: ""
                val clientCertificatePath = CertificateManager.getInstance(context)
                    .getClientCertificatePath() ?: ""
                val clientKeyPath = CertificateManager.getInstance(context)
                    .getClientPrivateKeyPath() ?: ""
                // 从 server 中提取 IP（去掉协议和端口，例如 "http://192.168.1.10:8080" → "192.168.1.10"）
                val uri = URI(server)
                val ip = uri.host
                // URI.port is -1 when the server has no explicit port, so the string "-1" is both
                // published and stored.
                val port = uri.port.toString()

                val mqttWSInfo = HAMQTTBrokerConfig(
                    ip = ip,
                    port = port,
                    user = username,
                    password = password,
                    authType = authType.toIntOrNull() ?: 0,
                    mqttEnabled = if (enable) 1 else 0,
                    authEnabled = if (authEnabled) 1 else 0,
                    tlsFiles = TlsFiles(
                        caFile = certificatePath,
                        certFile = clientCertificatePath,
                        keyFile = clientKeyPath
                    )
                )
                Log.d(TAG, "Parsed MQTT config: $mqttWSInfo")

                configureHAMQTT(mqttWSInfo)

                // Stores authType as the original string and the flags as booleans, which differs
                // from the Int form published above.
                val mqttMap = mapOf(
                    "ip" to ip,
                    "port" to port,
                    "user" to username,
                    "password" to password,
                    "authType" to authType,
                    "mqttEnabled" to enable,
                    "authEnabled" to authEnabled
                )

                // 保存到仓库
                DeviceInfoRepository.setDeviceInfoParam("mqttInfo", Gson().toJson(mqttMap))
            } catch (e: Exception) {
                Logger.e(TAG, "Error processing MQTT config: ${e.message}")
            }
        }
    }

    /**
     * Sets every field to empty or false; serves as the fallback for reads and as the value
     * written back after a removal succeeds.
     */
    fun getDefaultMQTTBrokerConfig(): HAMQTTInfo {
        return HAMQTTInfo(
            ip = "",
            port = "",
            user = "",
            password = "",
            authType = "",
            mqttEnabled = false,
            authEnabled = false
        )

    }

    /**
     * Reads "mqttInfo" once as HAMQTTInfo, passing the empty default as the fallback.
     */
    fun getCurrentMQTTBrokerConfig(): HAMQTTInfo {
        val type = object : TypeToken<HAMQTTInfo>() {}.type
        // 使用 DeviceInfoRepository 获取 MQTT 配置
        return DeviceInfoRepository.getDeviceInfoParam("mqttInfo", type, getDefaultMQTTBrokerConfig())
    }

    /**
     * Flow form of getCurrentMQTTBrokerConfig with the same key and default.
     */
    fun getCurrentMQTTBrokerConfigFlow(): Flow<HAMQTTInfo> {
        val type = object : TypeToken<HAMQTTInfo>() {}.type
        // 使用 DeviceInfoRepository 获取 MQTT 配置
        return DeviceInfoRepository.getDeviceInfoParamFlow("mqttInfo", type, getDefaultMQTTBrokerConfig())
    }

    /**
     * Serializes the whole config, TLS paths included, with retain set to true, so the broker
     * keeps the last value for later subscribers; no reply is awaited.
     */
    suspend fun configureHAMQTT(mqttInfo: HAMQTTBrokerConfig) {
        val json = Gson().toJson(mqttInfo)
        // 构建 MQTT 发布参数
        val publishParams = mqttManager.generateMqttPublishParams(
            payload = json,
            retain = true
        )

        val topic = "zigbee/homeassistant/mqtt/information"
        // Only the message half of the generated pair is used; the topic is fixed above.
        val (_, message) = publishParams
        mqttManager.publishWithoutResponse(topic, message)
    }

    /**
     * Publishes an empty payload and returns whatever response publish gives, which may be null.
     */
    suspend fun queryHASupportDevice(): MqttResponse? {
        val topic = "zigbee/homeassistant/device-list/read"
        return mqttManager.publish(topic, "")
    }

    /**
     * Converts device ids to MACs through zigbeeService; ids without a sub-device or MAC are
     * dropped. For example, 3 ids with one unknown yield 2 MACs, and a null service yields an
     * empty list that is still sent.
     */
    suspend fun syncHASupportDevice(deviceList: List<String>): MqttResponse? {
        val macs = deviceList.mapNotNull { did ->
            ServiceManager.zigbeeService?.getSubDeviceByDeviceid(did)?.mac
        }
        return syncHASupportDeviceByMac(macs)
    }

    suspend fun syncHASupportDeviceByMac(deviceMacList: List<String>): MqttResponse? {
        val topic = "cube-app/v1/connector/device/sync"
        // The namespace is fixed, so only MACs vary between calls.
        val data = mapOf(
            "namespace" to "cube-connector-ha",
            "deviceIds" to deviceMacList,
        )

        val payload = Gson().toJson(data)
        return mqttManager.publish(topic, payload)
    }

    suspend fun deleteHAConnect(): MqttResponse? {
        val topic = "zigbee/homeassistant/mqtt/delete"
        return mqttManager.publish(topic, "")
    }

    /**
     * Local state changes only when the delete reply is non-null with error 0: the stored config
     * is reset, defense sync is turned off, certificates are cleared and removal is reported. Any
     * other reply returns false and changes nothing.
     */
    suspend fun handleRemoveHAMQTTConfig(context: Context): Boolean {
        val res = deleteHAConnect()
        Logger.d(TAG, "handleRemoveHAMQTTConfig res: $res")
        val ret = if (res != null && res.error == 0) {
            val info = getDefaultMQTTBrokerConfig()
            val json = Gson().toJson(info)
            // 保存到仓库
            DeviceInfoRepository.setDeviceInfoParam("mqttInfo", json)
            SyncNSPanelProToHAManager.handleSyncDefenseToHA(false)
            reportDeleted(context)
            true
        } else {
            false
        }
        return ret
    }

    /**
     * Clears the certificates before reporting removal, so the report goes out only after the
     * files are gone.
     */
    fun reportDeleted(context: Context) {
        CertificateManager.getInstance(context).clearAllCertificates()
        SyncDevicesToHAWebSocketManager.reportRemoveHAMQTTStatus()
    }

    /**
     * Destroys the client only if it is connected, then stops the config collector.
     */
    fun cleanup() {
        if (mqttManager.isMqttConnected()) {
            mqttManager.destroy()
        }
        cleanReconnect()

    }

    /**
     * Does nothing when no job exists, so repeated calls are harmless.
     */
    fun cleanReconnect() {
        mattConnectJob?.cancel()
        mattConnectJob = null
    }


}
