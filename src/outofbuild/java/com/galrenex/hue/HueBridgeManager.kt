package com.galrenex.hue

import android.content.Context

import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.http.HttpClient
import com.galrenex.common.http.base.BaseResponse
import com.galrenex.common.lan.MdnsManager
import com.galrenex.common.lan.lan_info.LanServiceData
import com.galrenex.common.log.Logger
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.hue.HueBridgeManager.BridgeState
import com.galrenex.hue.HueBridgeManager.DeviceState
import com.google.gson.Gson

import java.util.concurrent.ConcurrentHashMap

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.map

private const val TAG = "HueBridgeManager"

    /**
     * 订阅设备列表，自动管理 Bridge 轮询
     * 每个 bridge 独立管理，bridge 上的设备变化会取消该 bridge 的轮询 job
     */
    private fun HueBridgeManager.observeHueDevices() {
        managerScope.launch {
                    val devices = DeviceDataManager.observeModuleIdSuspend(ModuleID.HUE.id)
                    Logger.i(
                        TAG,
                        "[observeHueDevices] devices changed count=${devices.size}"
                    )

                    // 清理已删除的设备
                    cleanupRemovedDevices(devices)

                    // 遍历所有设备，为每个设备启动状态监听，并增量更新 bridge 关联的设备列表
                    devices.forEach { device ->
                        val deviceStateKey = device.deviceId
                        // This falls back to deviceId when data has no uniqueId. It is
                        // lowercased here, as observeHueState lowercases the id it looks up.
                        val uniqueId = (device.data["uniqueId"]?.toString() ?: device.deviceId).lowercase()
                        val bridgeId = device.bridgeId.lowercase()

                        // 为每个设备启动状态监听
                        deviceStates[deviceStateKey] ?: run {
                            val deviceState = DeviceState(bridgeId, uniqueId)
                            // The result of putIfAbsent is dropped here, unlike in startPolling
                            // and setBridgeInfo, where the entry actually stored in the map is
                            // returned.
                            deviceStates.putIfAbsent(deviceStateKey, deviceState)
                            deviceState
                        }.let {
                            if (it.observeJob == null) {
                                it.observeJob = observeHueState(deviceStateKey)
                            }
                        }

                        // 增量更新 bridge 的设备列表（仅在设备不存在时）
                        val bridgeState = bridgeStates.getOrPut(bridgeId) { BridgeState() }

                        // A device is added only when its uniqueId is missing. A rename or other
                        // change to an existing device does not refresh the cached Intent.
                        if (bridgeState.devices[uniqueId] == null) {
                            val currentDevices = bridgeState.devices.toMutableMap()
                            currentDevices[uniqueId] = Intent().apply {
                                this.type = "light"
                                this.name = device.name
                            }
                            bridgeState.devices = currentDevices
                            Logger.d(
                                TAG,
                                "[observeHueDevices] added device $uniqueId to bridge $bridgeId"
                            )
                        }
                    }

                    // 取消每个 bridge 的轮询 job
                    bridgeStates.map { (bridgeId_, _) -> bridgeId_ }.forEach { bridgeId ->
                        bridgeStates[bridgeId]?.apply {
                            // Every bridge's polling is stopped after each device-list emission.
                            // Polling resumes only through a later startPolling call.
                            pollingJob?.cancel()
                            pollingJob = null
                        }
                    }
                }
    }

    /**
     * 监听设备状态变化
     */
    private fun HueBridgeManager.observeHueState(bridgeDeviceId: String) = managerScope.launch {
        DeviceStatusManager.observeStatusSuspend(
            bridgeDeviceId, "hueConfig", Map::class.java
        ).collect { value ->
            if (value == null) return@collect
            val stateConfig = value as Map<String, Any?>
            // stateConfig["bridgeId"].toString() turns a missing key into the text "null", so the
            // lookup below simply misses and the update is dropped. It does not throw.
            val bridgeId = stateConfig["bridgeId"].toString().lowercase()
            val uniqueId = stateConfig["uniqueId"].toString().lowercase()
            // Bridge and device keys are lowercased before lookup. Entries must therefore be
            // stored under lowercase ids, or every status update for them is silently ignored.
            val bridgeState = bridgeStates[bridgeId] ?: return@collect
            // Only devices already registered on the bridge by observeHueDevices receive state.
            // Statuses that arrive before registration are dropped and are not replayed.
            val bridgeDevice = bridgeState.devices[uniqueId] ?: return@collect
            bridgeDevice.state = intent {
                state = true
                if (stateConfig.containsKey("on")) {
                    // The casts are unchecked. A value of another numeric type, such as a Double
                    // from JSON, throws ClassCastException and ends this collector for the device.
                    action = stateConfig["on"] as Boolean
                }
                if (stateConfig.containsKey("colortemp")) {
                    action = stateConfig["colortemp"] as Int
                }
                if (stateConfig.containsKey("huehue")) {
                    action = stateConfig["huehue"] as Float
                }
                if (stateConfig.containsKey("saturation")) {
                    offlineTimeout = stateConfig["saturation"] as Int
                }
                if (stateConfig.containsKey("brightness")) {
                    dnd = stateConfig["brightness"] as Int
                }
                timestamp = System.currentTimeMillis()
            }
        }
    }
