/*
 * Sends this device's state reports over the websocket service, each as an Update for the device
 * ID from StaticDataManager. The auth-status, login-in-progress and sync-result reports run inside
 * try/catch, require an error field of 0 in the reply, and log either success or failure without
 * rethrowing. The device-loaded and reconnect reports skip that check, and any exception they hit
 * reaches the caller. connectedReport resends the state that HAToMatterStateStore assembles once
 * the long connection is up.
 */
package com.galrenex.synchatomatter.business

import com.galrenex.common.log.Logger
import com.galrenex.common.model.AuthHAStatus
import com.galrenex.common.service_manager.IWebSocketService
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.common.static_message.StaticDataManager

/**
 * Every report goes out as an Update for StaticDataManager.getDeviceID().
 */
object HAToMatterTransport {
    private const val TAG = "HAToMatterTransport"

    /**
     * Websocket 上报 HA 账户授权状态
     * @param authHAStatus [AuthHAStatus]
     */
    suspend fun reportAuthHAStatus(authHAStatus: AuthHAStatus) {
        try {
            Logger.d(TAG, "HA 鉴权状态上报 authHAStatus > $authHAStatus")
            val res = ServiceManager.webSocketService?.reportDeviceMessage(
                StaticDataManager.getDeviceID(),
                IWebSocketService.ReportType.Update,
                mapOf(
                    "authHAStatus" to authHAStatus.value
                )
            )
            // A missing service or reply makes res?.getInt yield null, which fails the check with
            // IllegalStateException; the catch below then logs it as a failed report.
            check(res?.getInt("error") == 0) { "error 不等于 0，res=$res" }
            Logger.d(TAG, "HA 鉴权状态上报成功 res > $res")
        } catch (e: Exception) {
            Logger.e(TAG, "HA 鉴权状态上报失败 $e")
        }
    }

    /**
     * Websocket 上报 HA 正在授权登录
     */
    suspend fun reportHaOauthLogin() {
        try {
            Logger.d(TAG, "上报 HA 正在登录")
            val res = ServiceManager.webSocketService?.reportDeviceMessage(
                StaticDataManager.getDeviceID(),
                IWebSocketService.ReportType.Update,
                mapOf(
                    "haOauthLogin" to true
                )
            )
            check(res?.getInt("error") == 0) { "error 不等于 0，res=$res" }
            Logger.d(TAG, "HA 正在登录上报成功 res > $res")
        } catch (e: Exception) {
            Logger.e(TAG, "HA 正在登录上报失败 $e")
        }
    }

    /**
     * 获取 HA 设备数据上报
     * @param loaded 是否获取到 HA 设备
     */
    suspend fun reportHADeviceLoaded(loaded: Boolean) {
        // Without a service this returns quietly with no log, while errors from the call itself
        // propagate and the reply is never inspected.
        val webSocket = ServiceManager.webSocketService ?: return
        webSocket.reportDeviceMessage(
            StaticDataManager.getDeviceID(),
            IWebSocketService.ReportType.Update,
            mapOf(
                "getAllHADevices" to loaded
            )
        )
    }

    /**
     * 上报同步结果
     */
    suspend fun reportSyncDeviceResult(sequence: String, syncFail: List<String>) {
        try {
            Logger.d(TAG, "HA 设备同步结果上报 syncFail > $syncFail")
            val res = ServiceManager.webSocketService?.reportDeviceMessage(
                StaticDataManager.getDeviceID(),
                IWebSocketService.ReportType.Update,
                mapOf(
                    "ASYN_RESP" to mapOf("sequence" to sequence.toLong()),
                    "NO_SAVE_DB" to true,
                    "syncFail" to syncFail
                )
            )
            check(res?.getInt("error") == 0) { "error 不等于 0，res=$res" }
            Logger.d(TAG, "HA 设备同步结果上报成功 res > $res")
        } catch (e: Exception) {
            Logger.e(TAG, "HA 设备同步结果上报失败 $e")
        }
    }

    /**
     * 重新上报 HA 同步 Matter 相关状态
     */
    suspend fun connectedReport() {
        // The parameters are built and logged before the service check, so the log appears even
        // when nothing is sent.
        val reportStatus = HAToMatterStateStore.buildConnectReportParams()
        Logger.d(TAG, "长连接建连成功，重新上报 HA 同步 Matter 相关状态：$reportStatus")
        val webSocket = ServiceManager.webSocketService ?: return
        webSocket.reportDeviceMessage(
            StaticDataManager.getDeviceID(),
            IWebSocketService.ReportType.Update,
            reportStatus
        )
    }
}
