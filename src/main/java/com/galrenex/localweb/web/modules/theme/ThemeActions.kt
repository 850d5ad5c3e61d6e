package com.galrenex.localweb.web.modules.theme

/**
 * WebSocket 协议定义：主题模块 Action 常量。
 */
object ThemeActions {
    /** 主题变化通知 */
    const val THEME_NOTIFY = "theme.themeNotify"

    /** 设置主题 */
    const val SET_THEME = "theme.setTheme"
}
