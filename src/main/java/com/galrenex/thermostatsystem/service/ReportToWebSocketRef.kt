/*
 * Forwards a report map, when invoked, to the manager's WebSocket reporting.
 */
package com.galrenex.thermostatsystem.service

private class ReportToWebSocketRef(private val receiver: ThermostatAppProtocolManager) {
    suspend operator fun invoke(data: Map<String, Any>) {
        receiver.reportToWebSocket(data)
    }
}
