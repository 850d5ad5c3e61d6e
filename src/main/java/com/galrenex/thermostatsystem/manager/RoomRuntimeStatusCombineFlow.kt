/*
 * Merges seven per-room source flows into ThermostatRoomRuntimeStatus values for one room entity.
 * Whenever a source emits, combineTransform hands over the latest value from every source as an
 * array, which is read by position. The validity flag then picks the path: an invalid status from
 * the manager, or a room status worked out by the manager from device online and fault state and
 * packed with entity IDs, readings and control settings into one status object. The flows array
 * must be ordered to match the cast indices used below.
 */
package com.galrenex.thermostatsystem.manager

import android.util.Log
import com.galrenex.common.db.entity.ThermostatRoomEntity
import com.galrenex.common.model.ControlMode
import com.galrenex.common.model.TemperatureUnit
import com.galrenex.common.model.ThermostatRoomRuntimeStatus
import com.galrenex.thermostatsystem.manager.ThermostatSystemStatusManager.ControlData
import com.galrenex.thermostatsystem.manager.ThermostatSystemStatusManager.DeviceStatus
import com.galrenex.thermostatsystem.manager.ThermostatSystemStatusManager.HumidityData
import com.galrenex.thermostatsystem.manager.ThermostatSystemStatusManager.SpecialStatus
import com.galrenex.thermostatsystem.manager.ThermostatSystemStatusManager.TemperatureData
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combineTransform

// 自定义 Flow 类型，用于 combine 结果，实现 Flow 接口
class RoomRuntimeStatusCombineFlow(
    private val flows: Array<Flow<Any?>>,
    private val roomEntity: ThermostatRoomEntity,
    private val manager: ThermostatSystemStatusManager
) : Flow<ThermostatRoomRuntimeStatus> {

    /**
     * Each call to collect starts a fresh combine over the same source flows, so every collector
     * gets its own subscription.
     */
    override suspend fun collect(collector: FlowCollector<ThermostatRoomRuntimeStatus>) {
        // Nothing is emitted until every flow in the array has produced at least one value; after
        // that, any single emission reruns this block with the latest value of all. The array must
        // hold at least seven flows, or indexing values fails.
        combineTransform<Any?, ThermostatRoomRuntimeStatus>(*flows) { values ->
            // 解构 values 数组以提高可读性
            val isValid = values[0] as Boolean
            // The temperature unit is the only slot cast as nullable; a null in any other slot
            // makes its non-null cast throw.
            val temperatureUnit = values[1] as TemperatureUnit?
            val deviceStatus = values[2] as DeviceStatus
            // TemperatureData, ControlData, SpecialStatus and HumidityData are all cast before the
            // validity check, so a wrong type fails even for an invalid room.
            val temperatureData = values[3] as TemperatureData
            val controlData = values[4] as ControlData
            val specialStatus = values[5] as SpecialStatus
            val humidityData = values[6] as HumidityData

            // Logs every combined update, so it fires once per upstream change after the first
            // full set.
            Log.d("ThermostatSystemStatusManager", "Room ${roomEntity.id} data: valid=$isValid, deviceStatus=$deviceStatus, temperature=$temperatureData, control=$controlData, specialStatus=$specialStatus, humidityStatus= $humidityData")

            // On the valid path, missing values take defaults: a null mode becomes MANUAL, a null
            // isOn becomes false, and a null retryState gives isRetrying false, retryCount 0 and
            // null retry time, device and outlet.
            val result = if (!isValid) {
                // On an invalid room, the six other combined values are ignored and only the room
                // ID is passed on.
                manager.createInvalidStatus(roomEntity.id)
            } else {
                // 根据设备状态判断房间整体状态
                val status = manager.determineRoomStatus(
                    roomEntity = roomEntity,
                    tempSourceOnline = deviceStatus.tempSourceOnline,
                    execDeviceOnline = deviceStatus.execDeviceOnline,
                    trvFault = deviceStatus.trvFault
                )

                // 构造并返回最终的房间状态
                ThermostatRoomRuntimeStatus(
                    roomId = roomEntity.id,  // 使用房间实体的 ID
                    status = status,
                    tempSourceOnline = deviceStatus.tempSourceOnline,
                    tempSourceDeviceId = roomEntity.temperatureSourceDeviceId,
                    execDeviceOnline = deviceStatus.execDeviceOnline,
                    execDeviceId = roomEntity.executionDevice?.deviceId,
                    temperatureUnit = temperatureUnit,
                    currentTemp = temperatureData.currentTemp,
                    targetTemp = temperatureData.targetTemp,
                    lastTempUpdateTime = temperatureData.lastTempUpdateTime,
                    humidity = humidityData.humidity,
                    supportHumidity = humidityData.supportHumidity,
                    mode = controlData.mode ?: ControlMode.MANUAL,
                    isOn = controlData.isOn ?: false,
                    isBoostMode = specialStatus.boostMode.first,
                    boostEndTime = specialStatus.boostMode.second,
                    trvFault = deviceStatus.trvFault,
                    trvWorkState = specialStatus.trvWorkState,
                    isRetrying = specialStatus.retryState?.isRetrying ?: false,
                    retryCount = specialStatus.retryState?.retryCount ?: 0,
                    nextRetryTime = specialStatus.retryState?.nextRetryTime,
                    retryDeviceId = specialStatus.retryState?.deviceId,
                    retryOutlet = specialStatus.retryState?.outlet
                )
            }
            // Exactly one status is emitted per combined update, on either path.
            emit(result)
        }.collect(collector)
    }
}
