/*
 * Calls config.onStatusChanged with a device's address when that device's name or panel changes,
 * collecting on the IO dispatcher. The name collector compares each device list with the previous
 * one. The panel collector combines every panel's screen list flow, debounces it and compares
 * which panel holds each device. Each keeps its last snapshot in a local variable, stores a
 * non-empty first result as a baseline without notifying, and replaces it after each comparison.
 */
package com.galrenex.localweb.web.util

import android.content.Context
import com.galrenex.common.log.Logger
import com.galrenex.common.repository.DeviceRepository
import com.galrenex.common.repository.pannels.PannelsRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/**
 * 集合变化通用工具
 * 封装设备名/面板变化的检测与触发逻辑
 */
fun CoroutineScope.startDeviceNameCollection(
    context: Context,
    config: DeviceCollectionConfig
): Job = launch(Dispatchers.IO) {
    val deviceRepository = DeviceRepository.getInstance(context)
    var lastNames: Map<String, String> = emptyMap()

    deviceRepository.getAllDevicesFlow().collectLatest { devices ->
        val currentMap = devices
            .filter { config.isModuleDevice(it) }
            .associate { it.deviceId to it.name }

        // An empty snapshot means there is nothing to compare yet, so this emission only becomes
        // the baseline; while the filtered map stays empty, each emission just reseeds it.
        if (lastNames.isEmpty()) {
            lastNames = currentMap
            return@collectLatest
        }

        currentMap.forEach { (deviceId, newName) ->
            val oldName = lastNames[deviceId]
            // A device missing from the previous snapshot has a null oldName and is skipped, and
            // removed devices are never visited, so only renames notify.
            if (oldName != null && oldName != newName) {
                val address = config.getAddress(deviceId)
                if (address != null) {
                    Logger.d(config.tag, "name changed deviceId=$deviceId old=$oldName new=$newName")
                    config.onStatusChanged(address)
                }
            }
        }

        lastNames = currentMap
    }
}

fun CoroutineScope.startDevicePanelCollection(
    context: Context,
    config: DeviceCollectionConfig
): Job = launch(Dispatchers.IO) {
    val deviceRepository = DeviceRepository.getInstance(context)
    var lastPanelMap: Map<String, String?> = emptyMap()

    // Each panel's flow is tagged with its name so the combined array can be rebuilt into a
    // panel-to-devices map.
    val panelFlows = PannelsRepository.screenListMap.values.toList().map { panelName ->
        PannelsRepository.getScreenListFlow(panelName).map { devices -> panelName to devices }
    }

    // combine emits only after every panel flow has emitted once, and debounce(500) waits for 500
    // ms without updates, so a burst of panel updates yields one comparison.
    combine(panelFlows) { pairs -> pairs.associate { it.first to it.second } }
        .debounce(500)
        .collectLatest { panelDevicesMap ->
            val currentPanelMap = panelDevicesMap.flatMap { (panel, deviceIds) ->
                deviceIds.map { it to panel }
            }.toMap()

            if (lastPanelMap.isEmpty()) {
                lastPanelMap = currentPanelMap
                return@collectLatest
            }

            // Handle changes in panel or new device association
            currentPanelMap.forEach { (deviceId, newPanel) ->
                val oldPanel = lastPanelMap[deviceId]
                // A device newly placed on a panel has a null oldPanel, so it also notifies; a
                // device listed under two panels keeps the later pair after toMap.
                if (oldPanel != newPanel) {
                    notifyIfCollectDevice(deviceRepository, deviceId, config) { address ->
                        Logger.d(config.tag, "panel changed deviceId=$deviceId panel=$newPanel")
                        config.onStatusChanged(address)
                    }
                }
            }

            // Handle removed device association
            lastPanelMap.forEach { (deviceId, oldPanel) ->
                if (oldPanel != null && currentPanelMap[deviceId] == null) {
                    notifyIfCollectDevice(deviceRepository, deviceId, config) { address ->
                        Logger.d(config.tag, "panel removed deviceId=$deviceId")
                        config.onStatusChanged(address)
                    }
                }
            }

            lastPanelMap = currentPanelMap
        }
}

/**
 * Re-reads the device so only module devices with an address reach onMatch; a failed lookup at any
 * step returns without a callback.
 */
private suspend inline fun notifyIfCollectDevice(
    deviceRepository: DeviceRepository,
    deviceId: String,
    config: DeviceCollectionConfig,
    onMatch: (String) -> Unit
) {
    val device = deviceRepository.getDeviceById(deviceId) ?: return
    if (!config.isModuleDevice(device)) return
    val address = config.getAddress(deviceId) ?: return
    onMatch(address)
}
