package com.galrenex.localweb.web.modules.sys.handler

import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.localweb.web.BaseWsMessageHandler
import com.galrenex.localweb.web.WsHandleResult
import com.galrenex.localweb.web.WsMessageContext

class CheckOtaHandler: BaseWsMessageHandler("sys.checkFirmware") {

    override suspend fun doHandle(context: WsMessageContext): WsHandleResult {
        val otaResult = ServiceManager.otaService?.checkUpdate()
        // No OTA service or an unsuccessful check answers 10012; no update details are returned.
        return if (otaResult == null || !otaResult.isSuccess) {
            return fail(10012)
        } else {
            ok()
        }
    }
}
