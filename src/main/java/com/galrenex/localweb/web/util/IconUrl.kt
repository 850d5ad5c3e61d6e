/*
 * Maps device uiid numbers to icon file names and turns those names into static PNG URLs under two
 * path prefixes. The flat uiid map is built once, when this file's top-level properties are
 * initialized, from the grouped table. resolveIconUrl merges that map with two other uiid maps on
 * every call, so later maps win on shared keys, and a null or unmatched uiid falls back to
 * DEFAULT_ICON. Screen and scene icons are looked up through LocalWebModule, with their own
 * fallback names, and both are built with the screen prefix.
 */
package com.galrenex.localweb.web.util

import com.galrenex.localweb.LocalWebModule
import com.galrenex.localweb.web.modules.remote.service.RemoteIconService
import com.galrenex.localweb.web.modules.zigbee.protocol.uiidToIconName

/** 图标集合 URL 前缀 */
const val STATIC_ICON_BASE_PATH = "/api/v1/static/icons"

/** 设备大屏 icon 集合 URL 前缀 */
const val STATIC_SCREEN_ICON_BASE_PATH = "/api/v1/static/icons/screen"

/** 默认图标名（项目约定，未知设备兜底）*/
const val DEFAULT_ICON = "nonsupport"

/** 设备大屏默认图标名（未知/未映射场景兜底）*/
const val DEFAULT_SCREEN__ICON = "simple_button4"

/** 情景图标默认值（项目约定）*/
const val EWELINK_DEFAULT_SCENE_ICON_NAME = "scene_background_0"



/** uiid → icon 按 icon 主题分组的原始映射表（uiid 为 Int） */
private val iconGroups: List<Pair<String, List<Int>>> = listOf(
    "switch_1"     to listOf(1, 5, 32, 77, 7032, 138,81, 107, 182, 1009, 7005,
        264, 7020, 6, 14, 112, 160, 209, 268, 20001, 24, 27, 30000, 226,
        262, 190, 276, 7054),
    "switch_2"     to listOf(2, 139, 82, 126, 165, 275, 7011, 7021, 7040),
    "switch_3"     to listOf(3, 140, 83, 7012, 7022, 30003),
    "switch_4"     to listOf(4, 141, 84),
    "button_1"     to listOf(1256, 7004, 7010, 7028),
    "button_2"     to listOf(7, 113, 161, 210, 20002, 29,2256, 7029),
    "button_3"     to listOf(8, 114, 162, 211, 20003, 30, 3256, 7030),
    "button_4"     to listOf(9, 163, 212, 20004, 31, 4256, 7013),

    "light"        to listOf(36, 1257,277, 7042),
    "two_light"    to listOf(103, 135, 145, 197, 20006, 20007, 1258, 7008),
    "five_light"   to listOf(104, 136, 147, 196, 198, 20008, 3258, 7009, 22),
    "tape_light"   to listOf(59, 137, 173),
    "matter_light" to listOf(30001, 30004, 30009),
    "dimmer_light" to listOf(44),

    "curtain_1"    to listOf(11, 1514, 7006, 7015, 258),
    "curtain_2"    to listOf(7034),


    "temperature_humidity_sensor_1"  to listOf(181, 1770, 7052,7057, 7001, 30005,15),
    "temperature_humidity_sensor_2"   to listOf(7014,7033, 7038,7062),


        "temperature_humidity_sensor_3"   to listOf(7043),
    "temperature_humidity_sensor_3"   to listOf(7017,7049,7059,7050),

    "smart_water_valve" to listOf(7027, 7047, 7048),




    "wireless_button_1" to listOf(1000, 1001, 1002, 1003, 1004, 1005, 1006,7000,265),
    "wireless_button_4" to listOf(7039),
    "water_leak_detector" to listOf(4026,7019),
    "air_quality_sensor" to listOf(1775, 7037,266),
    "contact_sensor" to listOf(7003, 102,154),
    "motion_sensor" to listOf(2026, 7002, 7055),
    "occupancy_sensor" to listOf(7016,7051),
    "smoke_detector" to listOf(5026,7044),
    "door_window_sensor" to listOf(3026),
    "repeater" to listOf(7018),
    "illumination" to listOf(7041),
    "siren" to listOf(7056),




    "camera"       to listOf(65, 87, 256, 260),
    "air_conditioner" to listOf(151),
    "rf"         to listOf(28),
    "ammeter"    to listOf(128, 130),
    "nspanel_pro" to listOf(195, 219, 223, 228, 229, 278),
    "matter_brdige" to listOf(30002),
    "matter_contact_sensor" to listOf(30006),
    "matter_wireless_button_1" to listOf(30008),
    "nspanel"     to listOf(133),
    "music_player" to listOf(259),

    )

/**
 * 展开 iconGroups 为 uiid → iconName 的扁平映射表，初始化时校验 uiid 不重复。
 */

val commeUiidToIconName: Map<Int, String> =
    buildMap {
        // Groups are read in declaration order, and a group name may repeat, as
        // temperature_humidity_sensor_3 does, because only the uiids must be unique.
        for ((iconName, uiids) in iconGroups) {
            // Every uiid in a group maps to that group's name.
            for (uiid in uiids) {
                // put returns the value already stored under the key, so a non-null result means
                // this uiid was declared before. For example, if 1 appeared in both switch_1 and
                // light, the second put would return "switch_1".
                val existing = put(uiid, iconName)
                // A duplicate makes check throw IllegalStateException while the map is being
                // built, so the failure shows up when the file is initialized and not later during
                // a lookup.
                check(existing == null) {
                    "uiid=$uiid 重复声明: 已存在 icon=$existing, 又声明为 icon=$iconName"
                }
            }
        }
    }

/** 由 iconName 直接构造图标 URL（供调用方预解析图标名后使用）。 */
fun buildIconUrl(iconName: String): String = "${STATIC_ICON_BASE_PATH}/$iconName.png"
/**
 * Both the screen resolver and the scene resolver use this builder, so scene icons also live under
 * the screen prefix. For example, "simple_button4" becomes
 * "/api/v1/static/icons/screen/simple_button4.png".
 */
fun buildScreenIconUrl(iconName: String): String = "${STATIC_SCREEN_ICON_BASE_PATH}/$iconName.png"

/**
 * 由 uiid 解析图标 URL（直接消费：commeUiidToIconName、uiidToIconName、RemoteIconService.uiidToIconName，后者覆盖前者）。
 */
fun resolveIconUrl(uiid: Int?): String = buildIconUrl(
    (commeUiidToIconName + uiidToIconName + RemoteIconService.uiidToIconName)[uiid] ?: DEFAULT_ICON
)

/**
 * 由 uiid 解析设备大屏图标 URL（独立资源命名空间）。
 * 复用 uiid->简短按钮主题名映射，拼接到 STATIC_SCREEN_ICON_BASE_PATH。
 */
fun resolveScreenIconUrl(uiid: Int?): String {
    // A null uiid and a lookup that returns null both fall back to DEFAULT_SCREEN__ICON.
    val simpleName = uiid?.let { LocalWebModule.getSimpleIconNameForUiid(it) } ?: DEFAULT_SCREEN__ICON
    return buildScreenIconUrl(simpleName)
}

/**
 * 由 iconIndex 解析 eWeLink 情景图标 URL（独立资源命名空间）。
 */
fun resolveEwelinkSceneIconUrl(iconIndex: Int?): String {
    // A null index or a null lookup gives "/api/v1/static/icons/screen/scene_background_0.png".
    val iconName = iconIndex?.let { LocalWebModule.getSceneIconNameForIconIndex(it) } ?: EWELINK_DEFAULT_SCENE_ICON_NAME
    return buildScreenIconUrl(iconName)
}
