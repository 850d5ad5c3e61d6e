package com.galrenex.zigbee.config

/**
 * Each constant is a compile-time Int, so it can be used directly in `when` branches and
 * annotation arguments. Every value appears only once, so looking a value up gives exactly one
 * name. The name prefix does not reliably identify the device kind: the same prefix is used for
 * ids with different descriptions, such as 7038, which is described as a water-immersion sensor.
 * Match on the numeric value, not on the name. The number at the end of each name equals its
 * value, so a name can be checked against its value at a glance.
 */
object UIIDMap {
    /** zigbee 1路开关无线版本-一代  */
    const val zigbee_wireless_button_1_uiid1001 = 1001

    /** zigbee 2路开关无线版本-一代  */
    const val zigbee_wireless_button_2_uiid1002 = 1002

    /** zigbee 3路开关无线版本-一代  */
    const val zigbee_wireless_button_3_uiid1003 = 1003

    /** zigbee 4路开关无线版本-一代  */
    const val zigbee_wireless_button_4_uiid1004 = 1004

    /** zigbee 6路开关无线版本-一代  */
    const val zigbee_wireless_button_6_uiid1006 = 1006

    /** zigbee 1路开关无线版本-二代  */
    const val zigbee_wireless_button_uiid1000 = 1000

    /** zigbee 2路电工开关-一代  */
    const val zigbee_switch_2_uiid2256 = 2256

    /** zigbee 3路电工开关-一代  */
    const val zigbee_switch_3_uiid3256 = 3256

    /** zigbee 4路电工开关-一代  */
    const val zigbee_switch_4_uiid4256 = 4256

    /** zigbee 1路电工开关-一代  */
    const val zigbee_switch_1_uiid1256 = 1256

    /** zigbee 插座-一代  */
    const val zigbee_plug_1_uiid1009 = 1009

    /** zigbee 人体传感器-一代  */
    const val zigbee_sensor_motion_uiid2026 = 2026

    /** zigbee 门磁传感器-一代  */
    const val zigbee_sensor_door_uiid3026 = 3026

    /** zigbee 漏水传感器-一代  */
    const val zigbee_sensor_water_leak_uiid4026 = 4026

    /** zigbee 烟雾/漏气 传感器-一代 */
    const val zigbee_sensor_smoke_leak_uiid5026 = 5026

    /** zigbee 单色灯-一代  */
    const val zigbee_single_color_light_uiid1257 = 1257

    /** zigbee 双色灯-一代  */
    const val zigbee_double_color_light_uiid1258 = 1258

    /** zigbee 五色灯-一代  */
    const val zigbee_five_color_light_uiid3258 = 3258

    /** zigbee 1路电工开关-一代-OTA  */
    const val zigbee_switch_1_ota_uiid7004 = 7004

    /** zigbee 1路电工开关-一代-微动带灯板-OTA  */
    const val zigbee_switch_1_ota_backlight_uiid7010 = 7010

    /** zigbee 2路电工开关-一代-微动带灯板-OTA  */
    const val zigbee_switch_2_ota_backlight_uiid7011 = 7011

    /** zigbee 3路电工开关-一代-微动带灯板-OTA  */
    const val zigbee_switch_3_ota_backlight_uiid7012 = 7012

    /** zigbee 4路电工开关-一代-微动带灯板-OTA  */
    const val zigbee_switch_4_ota_backlight_uiid7013 = 7013

    /** zigbee 无线按键 -1路-OTA  */
    const val zigbee_wireless_button_ota_uiid7000 = 7000

    /** zigbee 漏水传感器-一代-OTA  */
    const val zigbee_sensor_water_leak_ota_uiid7019 = 7019

    /** zigbee 人体传感器-一代-OTA  */
    const val zigbee_sensor_motion_ota_uiid7002 = 7002

    /** zigbee 门磁传感器-一代-OTA  */
    const val zigbee_sensor_door_ota_uiid7003 = 7003

    /** zigbee 中继器-OTA  */
    const val zigbee_repeater_ota = 7018

    /** zigbee 四路无线按键-OTA  */
    const val zigbee_wireless_button_4_ota_uiid7039 = 7039

    /** zigbee 插座-一代-OTA  */
    const val zigbee_plug_1_ota_uiid7005 = 7005

    /** zigbee 人体有人传感器-OTA  */
    const val zigbee_sensor_body_has_ota_uiid7016 = 7016

    /** zigbee 烟雾传感器-OTA  */
    const val zigbee_sensor_smoke_ota_uiid7044 = 7044

    /** zigbee 温湿度传感器-一代-OTA  */
    const val zigbee_sensor_tempAndHum_ota_uiid7014 = 7014

    /** zigbee 移频器-一代-OTA  */
    const val zigbee_sensor_thermostat_ota_uiid7017 = 7017

    /** zigbee 新移频器-OTA  */
    const val zigbee_sensor_thermostat_ota_uiid7049 = 7049

    /**
     * This is the third id in the thermostat-ota family, after 7017 and 7049. Code that handles
     * that family needs to list all three values.
     */
    const val zigbee_sensor_thermostat_ota_uiid7050 = 7050

    /** zigbee 第三方移频器  */
    const val zigbee_sensor_third_party_thermostat_ota_uiid7043 = 7043

    /** zigbee 人体微动传感器  */
    const val zigbee_sensor_bodyMove_ota_uiid7051 = 7051

    /** zigbee 双色灯-OTA  */
    const val zigbee_double_color_light_ota_uiid7008 = 7008

    /** zigbee 五色灯-OTA  */
    const val zigbee_five_color_light_ota_uiid7009 = 7009

    /** zigbee 窗帘-OTA */
    const val zigbee_curtain_ota_uiid7006 = 7006

    /** 爱尔兰卡槽式插座  */
    const val zigbee_elec_metering_plug_3_ota_uiid7022 = 7022

    /** 通用卡槽底盘电量计量插座(UART通讯)  */
    const val zigbee_elec_metering_plug_1_ota_uiid7054 = 7054

    /** 电量计量插座-OTA  */
    const val zigbee_elec_metering_plug_1_ota_uiid7020 = 7020

    /** 爱尔兰卡槽式插座  */
    const val zigbee_elec_metering_plug_2_ota_uiid7021 = 7021

    /** 声光报警器  */
    const val zigbee_sound_and_light_alarm_uiid7056 = 7056

    /** 人体移动侦测传感器  */
    const val zigbee_motion_sensor_uiid7055 = 7055

    /** 温湿度传感器  */
    const val zigbee_sensor_tempAndHum_ota_uiid7057 = 7057

    /** 电调能源管理智能插座  */
    const val zigbee_smart_energy_monitoring_socket_uiid7032 = 7032

    /** 亮度传感器  */
    const val zigbee_sensor_illumination_uiid7041 = 7041

    /** 安泰达CO传感器  */
    const val zigbee_sensor_co_uiid7037 = 7037

    /** 零火墙壁开关  */
    const val zigbee_zero_fire_wall_switch_uiid7028 = 7028

    /** 智能水阀  */
    const val zigbee_smart_waterValve_uiid7027 = 7027

    /** 零火墙壁开关  */
    const val zigbee_zero_fire_wall_switch_uiid7029 = 7029

    /** 智能水阀2  */
    const val zigbee_smart_waterValve_uiid7047 = 7047

    /** 智能水阀3  */
    const val zigbee_smart_waterValve_uiid7048 = 7048

    /** 零火墙壁开关 3路 默认uiidB=3，点击后uiidB=1  */
    const val zigbee_zero_fire_wall_switch_uiid7030 = 7030

    /** 温湿度传感器  */
    const val zigbee_sensor_tempAndHum_uiid7033 = 7033

    /** 温湿度传感器  */
    const val zigbee_sensor_tempAndHum_ota_uiid7062 = 7062

    /** 改装开关模块  */
    const val zigbee_retrofit_switch_module_uiid7040 = 7040

    /** 温湿度传感器  */
    const val zigbee_sensor_tempAndHum_uiid1775 = 1775

    /** 温湿度传感器  */
    const val zigbee_sensor_tempAndHum_uiid1770 = 1770

    /** 爱科微水浸  */
    const val zigbee_sensor_tempAndHum_uiid7038 = 7038

    /** 调光灯  */
    const val zigbee_dimmable_light_uiid7042 = 7042

    /**
     * This id uses the tempAndHum prefix but has no description of its own. As with 7038, the
     * prefix alone does not confirm what kind of device it is.
     */
    const val zigbee_sensor_tempAndHum_uiid7052 = 7052

    /** 爱科微气象站  */
    const val zigbee_ecowitt_ws_90_uiid1779 = 1779

    /** 爱科微第三方 不使用校准  */
    const val zigbee_sensor_thermostat_ota_uiid7059 = 7059

    /**
     * This is one of three curtain ids, along with 7006 and 7034. Curtain handling needs to check
     * for all three values.
     */
    const val zigbee_curtain_ota_uiid7015 = 7015

    /**
     * This is the last of the three curtain ids, alongside 7006 and 7015.
     */
    const val zigbee_curtain_ota_uiid7034 = 7034
}
