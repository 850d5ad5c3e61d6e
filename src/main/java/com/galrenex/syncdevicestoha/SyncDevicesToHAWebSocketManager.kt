/*
 * Sends this device's sync state to the WebSocket service as Update reports tagged with the device
 * ID. init stores a coroutine scope and then waits for ServiceManager's WebSocket service to
 * appear. When it does, init registers a connect-status callback that sends a full state report.
 * Every report method launches reportWebSocketUpdate in the stored scope, so nothing is sent until
 * init has stored a scope. Errors only produce log lines and are never thrown to callers.
 */
package com.galrenex.syncdevicestoha

import android.util.Log
import androidx.lifecycle.LifecycleCoroutineScope
import com.galrenex.common.log.Logger
import com.galrenex.common.repository.DeviceInfoRepository
import com.galrenex.common.repository.security.SecuritySyncRepository
import com.galrenex.common.service_manager.ConnectStatusCallback
import com.galrenex.common.service_manager.IWebSocketService
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.common.static_message.StaticDataManager
import com.galrenex.syncdevicestoha.mqtt.MQTTConfigManager
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object SyncDevicesToHAWebSocketManager {
    // LogTag
    var TAG = "SyncDevicesToHAManager[SyncDevicesToHAWebSocketManager]"

    // LifecycleCoroutineScope
    private var lifecycleScope: LifecycleCoroutineScope? = null
    /**
     * Set once the listener is registered and never reset, so repeated init calls register at most
     * one listener for the object's lifetime.
     */
    private var alreadyRegister = false

    /**
     * Overwrites any earlier scope, so reports launched after this call run in the newest scope.
     */
    fun init(lifecycleScope: LifecycleCoroutineScope) {
        Log.d(TAG, "WebSocket init")
        this.lifecycleScope = lifecycleScope
        // 启动一个协程来等待WebSocketService可用
        waitForWebSocketService()
    }

    private fun waitForWebSocketService() {
        lifecycleScope?.launch {
            var retryCount = 0
            val maxRetries = 3

            // Checks at most three times, 2000 ms apart, for about 6 s in total. For example, if
            // the service appears at 3 s, the loop exits after the second delay at 4 s. If it
            // appears after 6 s, no listener is ever registered.
            while (ServiceManager.webSocketService == null && retryCount < maxRetries) {
                Logger.d(TAG, "等待WebSocketService可用，重试次数: $retryCount")
                delay(2000)
                retryCount++
            }

            // The else branch also runs when a listener is already registered, so it logs the
            // timeout message then too.
            if (ServiceManager.webSocketService != null && !alreadyRegister) {
                Logger.d(TAG, "WebSocketService已可用，开始注册监听器")
                alreadyRegister = true
                ServiceManager.webSocketService?.registerConnectStatusListener(ConnectStatusCallback({
                    onWebSocketConnected()
                }))
            } else {
                Logger.e(TAG, "WebSocketService等待超时，无法注册监听器")
            }
        } ?: run {
            Logger.e(TAG, "SyncDevicesToHAWebSocketManager lifecycleScope 未初始化，无法等待WebSocketService")
        }
    }

    private fun onWebSocketConnected() {
        // 执行WebSocket连接成功后的操作
        Log.d(TAG, "WebSocket已连接，执行相关操作")
        // 上报连接状态同步
        connectedReport()
    }

    /**
     * Builds a full snapshot: the support flag, the defense-sync flag, the current broker config
     * and the connectedState map. The map is read synchronously before the launch, and it is sent
     * as null when no map is stored.
     */
    fun connectedReport() {
        // 获取连接状态信息
        val connectedState: Map<String, String>? =
            DeviceInfoRepository.getDeviceInfoParam(
                "connectedState",
                object : TypeToken<Map<String, String>>() {}.type,
                null
            )

        // 上报连接信息
        lifecycleScope?.launch {
            reportWebSocketUpdate(
                mapOf(
                    "isSupportSyncToHA" to true,
                    "syncDefenseToHA" to SecuritySyncRepository.syncDefenseToHA,
                    "mqttInfo" to MQTTConfigManager.getCurrentMQTTBrokerConfig(),
                    "connectedState" to connectedState
                )
            )
        }
    }

    /**
     * Failures are only logged, never rethrown, so callers cannot tell whether the update was
     * sent. If the service is null, nothing is sent.
     */
    suspend fun reportWebSocketUpdate(params: Map<String, Any?>) {
        try {
            Logger.d(TAG, "上报 params： $params")
            val res = ServiceManager.webSocketService?.reportDeviceMessage(
                StaticDataManager.getDeviceID(),
                IWebSocketService.ReportType.Update,
                params
            )
            // The result is null when the service is missing, because the safe call above skips
            // the report.
            Logger.d(TAG, "reportWebSocketUpdate res > $res")
        } catch (e: Exception) {
            Logger.e(TAG, "reportWebSocketUpdate 失败 " + e.message)
        }
    }

    /**
     * The HA list is forwarded unchanged inside the payload.
     */
    fun reportHAServiceFound(haList: List<Map<String, Any?>>) {
        Log.d(TAG, "reportHAServiceFound: $haList")
        lifecycleScope?.launch {
            reportWebSocketUpdate(
                mapOf(
                    "HAList" to haList,
                    "NO_SAVE_DB" to true // 无需存储数据库
                )
            )
        }
    }

    fun reportMQTTConnectStatus(connectedState: Map<String, String>) {
        Log.d(TAG, "reportMQTTConnectStatus: $connectedState")
        lifecycleScope?.launch {
            reportWebSocketUpdate(
                mapOf(
                    "connectedState" to connectedState
                )
            )
        }
    }

    /**
     * Sends the caller's map as the whole payload, so the caller chooses the top-level keys.
     */
    fun reportMQTTSyncDeviceList(params: Map<String, List<String>>) {
        Log.d(TAG, "reportMQTTSyncDeviceList: $params")
        lifecycleScope?.launch {
            reportWebSocketUpdate(
                params
            )
        }
    }

    /**
     * Only delegates, so it behaves exactly like reportAuthConnectionInfo.
     */
    fun handleAuthTypeInfoChange(authTypeInfo: Map<String, String>) {
        reportAuthConnectionInfo(authTypeInfo)
    }

    fun reportAuthConnectionInfo(authTypeInfo: Map<String, String>) {
        Log.d(TAG, "reportAuthConnectionInfo")
        lifecycleScope?.launch {
            reportWebSocketUpdate(
                mapOf(
                    "authTypeInfo" to authTypeInfo
                )
            )
        }
    }

    /**
     * Reports cleared values: blank certificate names, defense sync off, an empty sub-device list
     * and the default broker config instead of the current one.
     */
    fun reportRemoveHAMQTTStatus() {
        Log.d(TAG, "reportRemoveHAMQTTStatus")
        lifecycleScope?.launch {
            reportWebSocketUpdate(
                mapOf(
                    "authTypeInfo" to mapOf(
                        "caCrtName" to "",
                        "clientCrtName" to "",
                        "clientKeyName" to ""
                    ),
                    "syncDefenseToHA" to false,
                    "syncSubDeviceToHA" to emptyList<String>(),
                    "mqttInfo" to MQTTConfigManager.getDefaultMQTTBrokerConfig()
                )
            )
        }
    }
}
