/*
 * Switches the backlight off by delegating to SystemSettingManager.turnScreenOff.
 */
package com.galrenex.common.setting_config

suspend fun turnScreenOffForBlackLight() {
    SystemSettingManager.turnScreenOff()
}
