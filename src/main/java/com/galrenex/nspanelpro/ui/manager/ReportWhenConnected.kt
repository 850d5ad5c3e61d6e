/*
 * Delegates straight to the manager's connectedReport.
 */
package com.galrenex.nspanelpro.ui.manager

/**
 * WebSocket 服务就绪后执行连接上报
 */
suspend fun BleRemoteDeviceManager.reportWhenConnected() {
    connectedReport()
}
