/*
 * Reports this device's Matter pairing timestamp to the server as an Update message.
 */
package com.galrenex.websocket.handler

import com.galrenex.common.service_manager.IWebSocketService
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.common.static_message.StaticDataManager

suspend fun reportMatterPairTsBody(matterPairTs: Long): Boolean {
    val deviceId = StaticDataManager.getDeviceID()
    val type = IWebSocketService.ReportType.Update
    val params = mapOf("matterPairTs" to matterPairTs)
    val ret = ServiceManager.webSocketService?.reportDeviceMessage(deviceId, type, params)
    // True only when a reply arrives with error equal to 0.
    return ret?.getInt("error") == 0
}
