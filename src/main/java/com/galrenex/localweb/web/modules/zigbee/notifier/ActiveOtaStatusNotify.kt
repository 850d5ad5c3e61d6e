package com.galrenex.localweb.web.modules.zigbee.notifier

import com.galrenex.common.log.Logger
import com.galrenex.common.service_manager.IZigbeeService

/**
 * Notify OTA states for all active upgrades.
 */
suspend fun activeOtaStatusNotify(zigbeeService: IZigbeeService, sessionId: String? = null) {
    // Devices with no active OTA state are skipped, so an empty device map or no running upgrades
    // sends nothing; one notify is sent per upgrading device.
    zigbeeService.getZigbeeDeviceMap().values.forEach { device ->
        val state = zigbeeService.getActiveOtaState(device.mac) ?: return@forEach
        Logger.d(
            "ZigbeeModule",
            "active OTA serialNumber=${device.rawMessage.serialNumber} state=$state",
        )
        // Current firmware version from the device, upgrade version from its OTA info
        upgradeNotify(
            serialNumber = device.rawMessage.serialNumber,
            upgradeState = state,
            currentVersion = device.rawMessage.firmwareVersion,
            latestVersion = zigbeeService.getOTAInfo(device.mac)?.upgradeVersion,
            sessionId = sessionId,
        )
    }
}
