/*
 * Wraps the manager's delayed sync scheduling as a suspend callback for connection status changes.
 */
package com.galrenex.common.manager.security

/** WebSocket连接状态监听 */
internal class ScheduleSyncCallback(
    private val manager: SecurityManager
) : suspend () -> Unit {
    override suspend fun invoke() {
        manager.scheduleSyncAfterDelay()
    }
}
