/*
 * Switches the backlight on by delegating to SystemSettingManager.turnScreenOn.
 */
package com.galrenex.common.setting_config

suspend fun turnScreenOnForBlackLight() {
    SystemSettingManager.turnScreenOn()
}
