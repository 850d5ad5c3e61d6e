package com.galrenex.common.service_manager

import com.galrenex.common.model.ExecutionDevice
import com.galrenex.common.model.Preference
import com.galrenex.common.model.Schedule
import com.galrenex.common.model.TargetTempConfig
import com.galrenex.common.model.ThermostatRoomType

/**
 * Contract model for creating or replacing one room config.
 */
data class ThermostatRoomInput(
    val id: String? = null,
    val systemId: String,
    val name: String,
    val type: ThermostatRoomType,
    val temperatureSourceDeviceId: String,
    val executionDevice: ExecutionDevice?,
    val tempHysteresisC: Float,
    val targetTempConfig: TargetTempConfig,
    val preferences: List<Preference> = emptyList(),
    val schedules: List<Schedule> = emptyList()
)
