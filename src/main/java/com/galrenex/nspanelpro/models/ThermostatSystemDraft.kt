package com.galrenex.nspanelpro.models

import com.galrenex.common.model.TemperatureUnit
import com.galrenex.common.model.ThermostatRules

/**
 * 系统草稿
 */
data class ThermostatSystemDraft(
    val id: String? = null,
    val name: String = "",
    val temperatureUnit: TemperatureUnit? = TemperatureUnit.Celsius,
    val antiFrost: AntifrostDraft? = AntifrostDraft(ThermostatRules.DEFAULT_ANTI_FROST_C),
    val executionDevice: ExecutionDeviceDraft? = null,
    val thermostatRooms: List<ThermostatRoomDraft> = emptyList(),
) {
    /**
     * 是否达到最小保存要求（名称 + 温度单位 + 防冻温度 + 执行设备）
     */
    val isBasicComplete: Boolean
        get() = ThermostatRules.isValidName(name) &&
                temperatureUnit != null &&
                antiFrost?.isComplete == true &&
                executionDevice?.isComplete == true
}
