/*
 * Decides what the Auto button does: it either opens schedule setup or switches the room to AUTO.
 */
package com.galrenex.nspanelpro.ui.details.thermostat

import com.galrenex.common.model.ControlMode
import com.galrenex.common.model.ThermostatRoomType
import com.galrenex.nspanelpro.ui.activity.thermostat_system.ThermostatSystemEditActivity

internal suspend fun ThermostatSystemRoomActivity.routeAutoMode() {
    val schedules = roomRepository.getThermostatSchedulesByRoomId(roomId)
    // Only a non-TRV room with an empty schedule list opens schedule setup; TRV rooms switch to
    // AUTO even without schedules.
    if (roomEntity.type != ThermostatRoomType.TRV && schedules.isEmpty()) {
        // 非 TRV 房间且没有日程时，跳转到日程配置页
        ThermostatSystemEditActivity.launchForScheduleConfig(
            context = this, 
            systemId = roomEntity.systemId, 
            roomId = roomId
        )
    } else {
        handleButtonClick(ControlMode.AUTO)
    }
}
