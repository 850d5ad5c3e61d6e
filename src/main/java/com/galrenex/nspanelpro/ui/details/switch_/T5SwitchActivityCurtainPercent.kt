/*
 * Sends a curtain position command, built from a slider value, to this activity's device.
 */
package com.galrenex.nspanelpro.ui.details.switch_

import com.galrenex.common.protocol.functions.CurtainFunction

suspend fun T5SwitchActivity.setCurtainPercent(curtainProtocol: CurtainFunction, value: Float) {
    // toInt truncates toward zero, so a value of 42.9 is sent as 42.
    val params = curtainProtocol.getPercentParams(value.toInt())
    changeDeviceStatusWithErrorHandle(this, deviceId, params)
}
