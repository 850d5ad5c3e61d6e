/*
 * Ties the Matter hub to the shared WebSocket service: after a fixed wait it registers a
 * connect-status callback that runs connectedReport, which reports the kept-alive node list and
 * the supported Matter device types.
 */
package com.galrenex.matterhub

import com.galrenex.common.log.Logger
import com.galrenex.common.service_manager.ConnectStatusCallback
import com.galrenex.common.service_manager.IWebSocketService
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.common.static_message.StaticDataManager
import com.galrenex.matterhub.handler.SubscribingStatusHandler
import com.galrenex.matterhub.utils.ProtocolUtility
import kotlinx.coroutines.delay

object MatterHubWebSocketManager {
    private const val TAG = "MatterHubWebSocketManager"
    suspend fun registerListeners() {

        // Suspends for 2000 ms before webSocketService is read once; if it is still null at that
        // point, no listener is registered and nothing here retries.
        delay(2000)

        Logger.d(
            "MATTER_HUB",
            "${TAG} Matter 模块开始监听长连接状态 》 ${ServiceManager.webSocketService}"
        )

        ServiceManager.webSocketService?.registerConnectStatusListener(
            ConnectStatusCallback({
                connectedReport()
            })
        )
    }


    suspend fun connectedReport() {
        Logger.d(
            "MATTER_HUB",
            "${TAG} 长连接建连成功，上报设备状态 & 当前支持的 matter 列表 & 检查有没有在线的 matter 并上报可达"
        )
        // Reachability is reported through SubscribingStatusHandler even when webSocketService is
        // null; only the device-message report below is skipped in that case.
        val nodeIdList = MatterHubManager.keepAliveSubsNodeIdList
        SubscribingStatusHandler.reportReachableNodes(nodeIdList, false)

        ServiceManager.webSocketService?.reportDeviceMessage(
            StaticDataManager.getDeviceID(),
            IWebSocketService.ReportType.Update, mapOf(
                "supportMatterDeviceType" to ProtocolUtility.SupportMatterDeviceType
            )
        )
    }
}
