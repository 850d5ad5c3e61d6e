/*
 * Sends the curtain's open command for this activity's device through the shared error-handled
 * status change.
 */
package com.galrenex.nspanelpro.ui.details.switch_

import com.galrenex.common.protocol.functions.CurtainFunction

suspend fun T5SwitchActivity.openCurtain(curtainProtocol: CurtainFunction) {
    changeDeviceStatusWithErrorHandle(this, deviceId, curtainProtocol.getOpenParams())
}
