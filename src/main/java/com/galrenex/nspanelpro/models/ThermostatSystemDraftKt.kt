/*
 * Turns system and room drafts into domain models and throws IllegalArgumentException for an
 * incomplete draft. System conversion keeps only complete rooms, so an unfinished room never
 * blocks saving the system. A draft with no id gets a new random UUID, so converting the same
 * draft twice gives different ids.
 */
@file:JvmName("ThermostatSystemDraftKt")

package com.galrenex.nspanelpro.models

import com.galrenex.common.model.Antifrost
import com.galrenex.common.model.ExecutionDevice
import com.galrenex.common.model.ThermostatRoom
import com.galrenex.common.model.ThermostatSystem
import java.util.UUID

fun ThermostatSystemDraft.toDomain(): ThermostatSystem {
    if (!isBasicComplete) throw IllegalArgumentException("System draft is not complete")
    val systemId = id ?: UUID.randomUUID().toString()
    val tempUnit = temperatureUnit!!
    val antifrost = Antifrost(antiFrost!!.targetTempC!!)
    val execDevice = ExecutionDevice(
        executionDevice!!.deviceId!!,
        executionDevice.outlet
    )
    // 只转换已完整的房间，未完整的房间被忽略
    val rooms = thermostatRooms
        .filter { it.isComplete }
        .map { it.toDomain() }
    return ThermostatSystem(
        systemId,
        name,
        tempUnit,
        antifrost,
        execDevice,
        rooms
    )
}

fun ThermostatRoomDraft.toDomain(): ThermostatRoom {
    if (!isComplete) throw IllegalArgumentException("Room draft is not complete")

    val roomId = id ?: UUID.randomUUID().toString()
    // The name is stored untrimmed, although isComplete checked its trimmed form.
    val roomName = name!!
    val roomType = type!!
    val tempSource = temperatureSourceDeviceId!!
    // Stays null when the draft has no device or the device has no deviceId, which TRV and
    // SensorVirtualSwitch rooms allow.
    val execDevice = executionDevice?.let {
        it.deviceId?.let { devId -> ExecutionDevice(devId, it.outlet) }
    }
    return ThermostatRoom(
        roomId,
        roomName,
        roomType,
        tempSource,
        execDevice,
        schedules,
        tempHysteresisC!!,
        targetTempConfig!!,
        preferences
    )
}
