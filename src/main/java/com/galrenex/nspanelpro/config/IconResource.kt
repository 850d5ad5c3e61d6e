package com.galrenex.nspanelpro.config

/**
 * ## 图标资源配置类
 *
 * 用于定义图标在不同状态下的资源配置，包括开、关、离线三种状态。
 *
 * 每个图标状态对应具体的资源ID。
 *
 * @param onStatus 开启状态的图标
 * @param offStatus 关闭状态的图标
 * @param offlineStatus 离线状态的图标
 */
data class IconResource(
    val onStatus: Int,
    val offStatus: Int,
    val offlineStatus: Int
)
