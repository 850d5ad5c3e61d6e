/*
 * Builds, transforms and reports a device's next-action parameters. The default report sends the
 * map to the websocket service as an Update.
 */
package com.galrenex.common.protocol.functions

import com.galrenex.common.service_manager.IWebSocketService
import com.galrenex.common.service_manager.ServiceManager

interface NextActionFunction {
    fun buildNextAction(ts: Long, params: Map<String, Any?>): Map<String, Any?>

    suspend fun reportNextAction(deviceId: String, websocketParams: Map<String, Any?>) {
        // If webSocketService is null, the ?. call skips the report and nothing is sent.
        ServiceManager.webSocketService?.reportDeviceMessage(
            deviceId,
            IWebSocketService.ReportType.Update,
            websocketParams,
        )
    }

    /**
     * The default does nothing with the report.
     */
    suspend fun handleNextActionReport(deviceId: String, websocketParams: Map<String, Any?>) {}

    /**
     * 是否支持上报 nextAction
     * */
    fun isSupportNextActionReport(): Boolean {
        return true
    }

    fun transformNextAction(params: Map<String, Any?>): Map<String, Any?>?
}
