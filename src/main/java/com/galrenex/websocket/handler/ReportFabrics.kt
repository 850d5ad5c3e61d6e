/*
 * Reports this device's fabric list to the server as an Update message.
 */
package com.galrenex.websocket.handler

import com.galrenex.common.db.entity.FabricEntity
import com.galrenex.common.service_manager.IWebSocketService
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.common.static_message.StaticDataManager

suspend fun reportFabricsBody(showableFabrics: List<FabricEntity>): Boolean {
    val deviceId = StaticDataManager.getDeviceID()
    val type = IWebSocketService.ReportType.Update
    val params = mapOf("fabricList" to showableFabrics)
    val ret = ServiceManager.webSocketService?.reportDeviceMessage(deviceId, type, params)
    // False when no websocket service is set, no reply comes back, or the reply's error is not 0.
    return ret?.getInt("error") == 0
}
