/*
 * Holds a thermostat room still being edited, so every field may be missing. isComplete decides
 * whether the draft holds enough to become a domain room.
 */
package com.galrenex.nspanelpro.models

import com.galrenex.common.model.Preference
import com.galrenex.common.model.Schedule
import com.galrenex.common.model.TargetTempConfig
import com.galrenex.common.model.ThermostatRoomType
import com.galrenex.common.model.ThermostatRules

/**
 * 房间草稿
 */
data class ThermostatRoomDraft(
    val id: String? = null,
    val name: String? = null,
    val type: ThermostatRoomType? = null,
    val temperatureSourceDeviceId: String? = null,
    val executionDevice: ExecutionDeviceDraft? = null,
    val schedules: List<Schedule> = emptyList(),
    val tempHysteresisC: Float? = null,
    val targetTempConfig: TargetTempConfig? = null,
    val preferences: List<Preference> = emptyList(),
) {
    /**
     * 是否完整（可保存为域模型）
     */
    val isComplete: Boolean
        get() {
            // The name is trimmed before both checks, so a name of only spaces counts as empty.
            // The length limit applies to the trimmed text.
            val nameValue = name?.trim()
            if (nameValue.isNullOrEmpty() || nameValue.length > ThermostatRules.MAX_NAME_LENGTH) {
                return false
            }
            val typeValue = type ?: return false
            if (temperatureSourceDeviceId == null) return false
            if (tempHysteresisC == null) return false
            if (targetTempConfig == null) return false

            // Only SensorSwitch needs a complete execution device. The when has no else, so any
            // new room type must be handled here.
            return when (typeValue) {
                ThermostatRoomType.TRV, ThermostatRoomType.SensorVirtualSwitch -> true
                ThermostatRoomType.SensorSwitch -> executionDevice?.isComplete == true
            }
        }
}
