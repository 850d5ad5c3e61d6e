/*
 * Sends a device update to the server over the websocket service. It loads the device entity by
 * id, derives its Matter node id, and sends the query parameters only when MatterHubManager says
 * that node needs a server report. A missing entity (logged) or an empty Matter id ends the call
 * without reporting.
 */
package com.galrenex.matterhub

import com.galrenex.common.log.Logger
import com.galrenex.common.repository.DeviceRepository
import com.galrenex.common.service_manager.IWebSocketService
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.matterhub.utils.ProtocolUtility

class ReportToServer(private val deviceId: String, private val queryParams: Map<String, Any?>) {
    suspend operator fun invoke() {
        val deviceEntity = DeviceRepository.getInstance(MatterHubService.applicationContext)
            .getDeviceById(deviceId)
        if (deviceEntity == null) {
            Logger.d("MATTER_HUB", "MatterHubManager  reportToServer(): $deviceId 找不到对应的 deviceEntity")
            return
        }
        val matterId = ProtocolUtility.getMatterNodeIdByEntity(deviceEntity)
        if (matterId.isNullOrEmpty()) {
            return
        }
        // The id is parsed as unsigned hex and reinterpreted as a signed Long, so
        // "FFFFFFFFFFFFFFFF" becomes -1. A non-hex string throws NumberFormatException.
        val nodeId = matterId.toULong(16).toLong()
        val needReport = MatterHubManager.isServerNeedReport(nodeId)
        Logger.d("MATTER_HUB", "MatterHubManager needReport: $needReport")
        if (needReport) {
            ServiceManager.webSocketService?.reportDeviceMessage(deviceEntity.deviceId, IWebSocketService.ReportType.Update, queryParams)
        }
    }
}
