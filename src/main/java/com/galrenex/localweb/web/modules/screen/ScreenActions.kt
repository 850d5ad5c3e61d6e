package com.galrenex.localweb.web.modules.screen

/**
 * 屏幕模块 action 常量定义。
 */
object ScreenActions {
    // 请求方发出的 action（来自 web 客户端）
    const val SET_SCREEN_CONFIG = "screen.setScreenConfig"

    // 服务端推送的 notify action（推给已连接 web 客户端）
    const val SCREEN_CONFIG_NOTIFY = "screen.screenConfigNotify"
}
