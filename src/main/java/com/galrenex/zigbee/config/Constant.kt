/*
 * Maps device uiid strings to default display names in Chinese and English, and defines a set of
 * two parameter key names. Both are top-level read-only values, built once when first touched and
 * shared by every caller. Many uiids map to equal names, such as several switch and plug entries,
 * so a name alone cannot identify the uiid it came from.
 */
package com.galrenex.zigbee.config

/**
 * Keys are uiids written as decimal strings, so an Int uiid must be converted first, for example
 * 7004 becomes "7004". A lookup of a key not listed, such as "9999", gives null, so callers need a
 * fallback name. Iteration follows the listed order, since mapOf keeps insertion order. Some
 * entries, like "174" and "177", use the same label in both languages.
 */
val UIID_DEFAULT_NAME_MAP = mapOf(
    "1009" to DefaultName("插座", "Plug"),
    "1256" to DefaultName("开关", "Switch"),
    "1514" to DefaultName("窗帘", "Curtain Motor"),
    "5026" to DefaultName("烟雾传感器", "Smoke Detector"),
    "7004" to DefaultName("开关", "Switch"),
    "7005" to DefaultName("插座", "Plug"),
    "7006" to DefaultName("窗帘", "Curtain Motor"),
    "7015" to DefaultName("窗帘", "Window blinds"),
    "7000" to DefaultName("无线按键", "Switch"),
    "1770" to DefaultName("温湿度传感器", "T&H Sensor"),
    "1775" to DefaultName("IKEA 空气质量传感器", "IKEA Air Quality Monitor"),
    "1000" to DefaultName("无线按键", "Switch"),
    "1258" to DefaultName("灯", "Light"),
    "2026" to DefaultName("移动传感器", "Motion Sensor"),
    "2256" to DefaultName("开关", "Switch"),
    "3026" to DefaultName("门窗传感器", "Door/Window Sensor"),
    "3256" to DefaultName("开关", "Switch"),
    "3258" to DefaultName("灯", "Light"),
    "4026" to DefaultName("水浸传感器", "Water Leak Sensor"),
    "4256" to DefaultName("开关", "Switch"),
    "7019" to DefaultName("水浸传感器", "Water Leak Sensor"),
    "174" to DefaultName("R5", "R5"),
    "177" to DefaultName("S-MATE", "S-MATE"),
    "7003" to DefaultName("门窗传感器", "Door/Window Sensor"),
    "7014" to DefaultName("温湿度传感器", "T&H Sensor"),
    "7033" to DefaultName("温湿度传感器", "T&H Sensor"),
    "7038" to DefaultName("温湿度传感器", "T&H Sensor"),
    "7018" to DefaultName("Zigbee 中继器", "Zigbee Repeater"),
    "7016" to DefaultName("人体存在传感器", "Person Sensor"),
    "7020" to DefaultName("单通道电量计量插座", "Plug"),
    "7021" to DefaultName("双通道电量计量插座", "Plug"),
    "7022" to DefaultName("三通道电量计量插座", "Plug"),
    "1001" to DefaultName("场景开关", "Scene Switch"),
    "1002" to DefaultName("场景开关", "Scene Switch"),
    "1003" to DefaultName("场景开关", "Scene Switch"),
    "1004" to DefaultName("场景开关", "Scene Switch"),
    "1006" to DefaultName("场景开关", "Scene Switch"),
    "7002" to DefaultName("移动传感器", "Motion Sensor"),
    "1257" to DefaultName("灯", "Light"),
    "7017" to DefaultName("温控阀", "TRVZB"),
    "7010" to DefaultName("开关", "Switch"),
    "7011" to DefaultName("开关", "Switch"),
    "7012" to DefaultName("开关", "Switch"),
    "7013" to DefaultName("开关", "Switch"),
    "7009" to DefaultName("灯", "Light"),
    "7008" to DefaultName("灯", "Light"),
    "7027" to DefaultName("智能水阀", "Smart Water Valve"),
    "7028" to DefaultName("开关", "Switch"),
    "7029" to DefaultName("开关", "Switch"),
    "7030" to DefaultName("开关", "Switch"),
    "7015" to DefaultName("窗帘", "Window blinds"),
    "7032" to DefaultName("单通道电量计量插座", "Plug"),
    "7034" to DefaultName("窗帘", "Curtain Motor"),
    "7037" to DefaultName("一氧化碳传感器", "CO Detector"),
    "7040" to DefaultName("开关", "Switch"),
    "7039" to DefaultName("SNZB-01M", "SNZB-01M"),
    "7042" to DefaultName("灯", "Light"),
    "7043" to DefaultName("温湿度传感器", "T&H Sensor"),
    "7044" to DefaultName("烟雾传感器", "Smoke Detector"),
    "7047" to DefaultName("智能水阀", "Smart Water Valve"),
    "7051" to DefaultName("人体存在传感器", "Person Sensor"),
    "7052" to DefaultName("温湿度传感器", "T&H Sensor"),
    "7055" to DefaultName("移动传感器", "Motion Sensor"),
    "7057" to DefaultName("温湿度传感器", "T&H Sensor"),
    "7048" to DefaultName("智能水阀", "Smart Water Valve")
)

/**
 * Membership is exact and case-sensitive: contains("lastReportedAt") is true but
 * contains("LastReportedAt") is false.
 */
val IgnoredParamsKeys = setOf("lastReportedAt", "localKeyPass")
