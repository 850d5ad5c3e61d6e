package com.galrenex.thermostatsystem.manager

import com.galrenex.common.db.entity.ThermostatPreferenceEntity
import com.galrenex.common.db.entity.ThermostatRoomEntity
import com.galrenex.common.db.entity.ThermostatScheduleEntity

/**
 * 房间、偏好、日程三元组（合并观察到的房间数据）。
 */
internal fun observedRoomTriple(
    room: ThermostatRoomEntity?,
    preferences: List<ThermostatPreferenceEntity>,
    schedules: List<ThermostatScheduleEntity>
): Triple<ThermostatRoomEntity?, List<ThermostatPreferenceEntity>, List<ThermostatScheduleEntity>> =
    Triple(room, preferences, schedules)
