/*
 * Keeps the screen on by delegating entirely to SystemSettingManager.turnScreenOn.
 */
package com.galrenex.common.setting_config

/**
 * 设置屏幕常亮
 */
suspend fun setScreenAlwaysOn() {
    SystemSettingManager.turnScreenOn()
}
