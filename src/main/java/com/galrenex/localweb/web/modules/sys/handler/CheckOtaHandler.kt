/*
 * Handles the SysActions.CHECK_FIRMWARE action by running an OTA update check through the service
 * manager and replying ok on success.
 */
package com.galrenex.localweb.web.modules.sys.handler

import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.localweb.web.BaseWsMessageHandler
import com.galrenex.localweb.web.WsHandleResult
import com.galrenex.localweb.web.WsMessageContext
import com.galrenex.localweb.web.modules.sys.SysActions

class CheckOtaHandler: BaseWsMessageHandler(SysActions.CHECK_FIRMWARE) {

    override suspend fun doHandle(context: WsMessageContext): WsHandleResult {
        val otaResult = ServiceManager.otaService?.checkUpdate()
        // With no OTA service registered, the ?. call yields null, which is treated as a failed
        // check and answered with code 10012.
        return if (otaResult == null || !otaResult.isSuccess) {
            return fail(10012)
        } else {
            ok()
        }
    }
}
