package com.galrenex.zigbee.device

/**
 * 预定义的轻按钮名称顺序映射配置
 * 用于定义不同类型轻按钮的标准排序
 */
val toggleNamePresetOrder = listOf(
    // 三键轻按钮：左 中 右
    mapOf("left" to "1", "center" to "2", "right" to "3"),
    // 双键轻按钮：左 右
    mapOf("left" to "1", "right" to "2"),
    // 三位轻按钮：上 中 下
    mapOf("top" to "1", "center" to "2", "bottom" to "3"),
    // 双位轻按钮：上 下
    mapOf("top" to "1", "bottom" to "2")
)

/**
 * 预定义的多击开关名称顺序映射配置
 * 用于定义不同类型多击开关的标准排序
 */
val multiPressPresetOrder = listOf(
    // 两键多击开关：左 右 both
    mapOf("left" to "1", "right" to "2", "both" to "3"),
    // 两位多击开关：上 下
    mapOf("top" to "1", "bottom" to "2"),
    // 四键多击开关：左上 左下 右上 右下
    mapOf("left_top" to "1", "left_bottom" to "2", "right_top" to "3", "right_bottom" to "4"),
    // 六键多击开关：右 左 中 down_5 back play
    mapOf("right" to "1", "left" to "2", "center" to "3", "down_5" to "4", "back" to "5", "play" to "6")
)


/**
 * 轻按钮名称映射键配置
 * 基于预定义顺序生成对应的键集合，用于快速匹配轻按钮配置
 */
val toggleNamePresetOrderMappingKeys = toggleNamePresetOrder.map { PresetOrderConfig(it.keys.sorted().joinToString(""), it) }

/**
 * 多击开关名称映射键配置
 * 基于预定义顺序生成对应的键集合，用于快速匹配多击开关配置
 */
val multiPressPresetOrderMappingKeys = multiPressPresetOrder.map { PresetOrderConfig(it.keys.sorted().joinToString(""), it) }
