/*
 * Keeps mDNS discovery and the per-device status watchers in step with each new list of Hue device
 * entities. An empty list removes the listener and clears all state. Otherwise the mDNS listener
 * is added once, and each new device gets a job that watches its hueConfig property. Each config
 * update records the device's bridge and then starts a single observeHueState job for that bridge.
 */
package com.galrenex.hue

import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.hue.HueBridgeManager.BridgeState
import com.galrenex.hue.HueBridgeManager.DeviceState
import com.galrenex.common.log.Logger
import com.galrenex.common.manager.device.DeviceStatusManager

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch

/**
 * mdnsListenerAdded must outlive each call, because it decides whether the next list adds or
 * removes the listener.
 */
internal suspend fun HueBridgeManager.handleHueDevices(
    hueDevices: List<DeviceEntity>, mdnsListenerAdded: Ref.BooleanRef, scope: CoroutineScope
) {
    Logger.d("HueBridgeManager", "[observeHueDevices] hueDevices count=${hueDevices.size}")
    if (hueDevices.isEmpty()) {
        Logger.i("HueBridgeManager", "[observeHueDevices] no hue devices, remove mDNS listener")
        // The flag ensures removeListener runs only after a listener was added, and only once per
        // transition to empty.
        if (mdnsListenerAdded.element) {
            removeListener()
            mdnsListenerAdded.element = false
        }
        clearAllState()
        return
    }

    cleanupRemovedDevices(hueDevices)

    if (!mdnsListenerAdded.element) {
        addListener()
        mdnsListenerAdded.element = true
    }

    for (device in hueDevices) {
        // A device already present in deviceStates already has a watcher, so repeated list
        // emissions do not launch duplicate jobs.
        if (!deviceStates.containsKey(device.deviceId)) {
            Logger.d("HueBridgeManager", "[observeHueDevices] creating observe job for device ${device.deviceId}")
            // distinctUntilChanged drops repeated configs, and collectLatest cancels the handling
            // of an older config when a newer one arrives.
            val job = managerScope.launch {
                DeviceStatusManager.observeStatusProperty(
                    device.deviceId, "hueConfig"
                ).distinctUntilChanged().collectLatest { hueConfig ->
                    val config = hueConfig as? Map<String, Any?> ?: run {
                        Logger.w(
                            "HueBridgeManager", "[observeHueDevices] ${device.name} hueConfig is null"
                        )
                        return@collectLatest
                    }
                    Logger.d(
                        "HueBridgeManager", "[observeHueDevices] ${device.name} hueConfig=$config"
                    )
                    // If any of uniqueId, bridgeId or localUserName is missing, this update is
                    // skipped and the previous state stays as it was.
                    val uniqueId = config["uniqueId"] as String? ?: return@collectLatest
                    // Lowercasing makes, for example, "AB12" and "ab12" share one bridgeStates
                    // key.
                    val bridgeId = (config["bridgeId"] as String? ?: return@collectLatest).lowercase()
                    val localUserName =
                        config["localUserName"] as String? ?: return@collectLatest

                    val bridgeState = bridgeStates[bridgeId]
                    val bridgeIp = bridgeState?.info?.ip
                    // The existing observeJob is carried over so that replacing the state does not
                    // lose the job handle stored after launch.
                    val oldDeviceState = deviceStates[device.deviceId]
                    deviceStates[device.deviceId] = DeviceState(
                        bridgeId = bridgeId,
                        uniqueId = uniqueId,
                        observeJob = oldDeviceState?.observeJob
                    )

                    setBridgeInfo(bridgeId, bridgeIp, localUserName)

                    // getOrPut combined with the null-job check starts one observeHueState job per
                    // bridge, which all devices on that bridge share.
                    val state = bridgeStates.getOrPut(bridgeId) { BridgeState() }
                    if (state.observeJob == null) {
                        Logger.d("HueBridgeManager", "[observeHueDevices] creating bridge observe job for $bridgeId")
                        state.observeJob = managerScope.launch { observeHueState(bridgeId) }
                    }
                }
            }
            // The job is stored after launch. If the coroutine already wrote a DeviceState, only
            // its job is set. Otherwise a placeholder with empty ids marks the device as watched.
            val deviceState = deviceStates[device.deviceId]
            if (deviceState != null) {
                deviceState.observeJob = job
            } else {
                deviceStates[device.deviceId] = DeviceState(
                    bridgeId = "",
                    uniqueId = "",
                    observeJob = job
                )
            }
        }
    }
}
