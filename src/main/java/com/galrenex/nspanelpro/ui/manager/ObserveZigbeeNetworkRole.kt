/*
 * Shows either the add-device card or the bind-gateway card according to the current Zigbee
 * network role, updating on each role emission.
 */
package com.galrenex.nspanelpro.ui.manager

import android.view.View
import com.galrenex.zigbee.business.network_role.ZigbeeNetworkRoleManager

internal suspend fun observeZigbeeNetworkRole(manager: NotificationPanelManager) {
    ZigbeeNetworkRoleManager.getCurrentZigbeeNetworkRoleFlow().collect {
        when (it) {
            // Coordinator shows adding devices and hides gateway binding, and Repeater does the
            // reverse.
            ZigbeeNetworkRoleManager.ZigbeeNetworkRole.Coordinator -> {
                manager.cardAddDevice.visibility = View.VISIBLE
                manager.cardBindGateway.visibility = View.GONE
            }
            ZigbeeNetworkRoleManager.ZigbeeNetworkRole.Repeater -> {
                manager.cardAddDevice.visibility = View.GONE
                manager.cardBindGateway.visibility = View.VISIBLE
            }
        }
    }
}
