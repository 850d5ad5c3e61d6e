/*
 * Defines the closed set of tags that name the thermostat-system screens, each carrying a fixed
 * string. Most are singleton objects whose string repeats their own name. TEMP_SETTING is a data
 * class whose string is built from its settings type and an optional preference id, so each type
 * and preference pair yields its own tag.
 */
package com.galrenex.nspanelpro.ui.activity.thermostat_system

import com.galrenex.nspanelpro.ui.fragment.thermostat_system.ThermostatSystemTempSettingFragment

/**
 * The tag string is fixed at construction. TEMP_SETTING puts preferenceId straight into its
 * template, so a null id becomes the literal text null: for example "TEMP_SETTING_<type
 * name>_null", while an id of "7" gives "TEMP_SETTING_<type name>_7". Because the class is sealed,
 * a when over it can list every subtype without an else branch.
 */
sealed class ThermostatSystemFragmentTag(val tag: String) {

    // 主页
    object OVERVIEW_SYSTEM : ThermostatSystemFragmentTag("OVERVIEW_SYSTEM")

    // 偏好设置列表
    object PREFERENCE_SELECTION : ThermostatSystemFragmentTag("PREFERENCE_SELECTION")

    // 温度单位设置
    object TEMPERATURE_UNIT : ThermostatSystemFragmentTag("TEMPERATURE_UNIT")

    // 温度范围设置
    object TEMP_RANGE_SETTING : ThermostatSystemFragmentTag("TEMP_RANGE_SETTING")

    // 温度设置（Antifrost/Eco/Comfort），tag 由类型和偏好 id 组成
    data class TEMP_SETTING(
        val type: ThermostatSystemTempSettingFragment.TempSettingType,
        val preferenceId: String? = null
    ) : ThermostatSystemFragmentTag("TEMP_SETTING_${type.name}_${preferenceId}")

    // 迟滞设置
    object HYSTERESIS_SETTING : ThermostatSystemFragmentTag("HYSTERESIS_SETTING")

    // Boost 配置
    object BOOST_CONFIG : ThermostatSystemFragmentTag("BOOST_CONFIG")

    // 执行设备编辑
    object EXEC_DEVICE : ThermostatSystemFragmentTag("EXEC_DEVICE")

    /**
     * Like the other objects, this is a single shared instance, so identity and equality
     * comparisons agree.
     */
    object ANTI_FROST : ThermostatSystemFragmentTag("ANTI_FROST")

    // 房间编辑功能
    object ROOM_LIST : ThermostatSystemFragmentTag("ROOM_LIST")

    object ROOM_EDIT : ThermostatSystemFragmentTag("ROOM_EDIT")

    object ROOM_NAME : ThermostatSystemFragmentTag("ROOM_NAME")

    // 房间温度源编辑
    object ROOM_TEMP_SOURCE_EDIT : ThermostatSystemFragmentTag("ROOM_TEMP_SOURCE_EDIT")

    // 房间执行设备编辑
    object ROOM_EXEC_DEVICE_EDIT : ThermostatSystemFragmentTag("ROOM_EXEC_DEVICE_EDIT")

    // 房间配置编辑（迟滞配置/Boost配置）
    object ROOM_CONFIG_EDIT : ThermostatSystemFragmentTag("ROOM_CONFIG_EDIT")

    // System Name 设置
    object SYSTEM_NAME : ThermostatSystemFragmentTag("SYSTEM_NAME")

    // 日程导入
    object SCHEDULE_IMPORT : ThermostatSystemFragmentTag("SCHEDULE_IMPORT")

    // 日程设置
    object SCHEDULE_SETTINGS : ThermostatSystemFragmentTag("SCHEDULE_SETTINGS")

    // 日程选择房间
    object SCHEDULE_SELECT_ROOM : ThermostatSystemFragmentTag("SCHEDULE_SELECT_ROOM")

    // 日程编辑
    object SCHEDULE_EDIT : ThermostatSystemFragmentTag("SCHEDULE_EDIT")
}
