/*
 * Suspend wrapper that forwards to the manager's launchFDroidApp method.
 */
package com.galrenex.nspanelpro.ui.manager

internal suspend fun launchFDroidAppAction(manager: NotificationPanelManager) {
    manager.launchFDroidApp()
}
