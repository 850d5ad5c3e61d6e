/*
 * Sends a new light level to the device through OperatorUtil.
 */
package com.galrenex.nspanelpro.ui.details.matter

import com.galrenex.common.utils.OperatorUtil

internal suspend fun MatterLightActivity.setLightLevel(value: Float) {
    // toInt truncates, so a slider value of 42.9 sends level 42.
    val levelSendParams = protocol.getLevelSendParams(deviceId, value.toInt())
    levelSendParams.let {
        OperatorUtil.changeDeviceStatus(this, deviceId, levelSendParams)
    }
}
