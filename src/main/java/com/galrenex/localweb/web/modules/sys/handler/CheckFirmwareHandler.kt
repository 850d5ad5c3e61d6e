/*
 * Handles the "sys.checkOta" action by asking the OTA service for an update check, logging the
 * result, and replying ok only when a result came back and reports success.
 */
package com.galrenex.localweb.web.modules.sys.handler

import com.galrenex.common.log.Logger
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.localweb.web.BaseWsMessageHandler
import com.galrenex.localweb.web.WsHandleResult
import com.galrenex.localweb.web.WsMessageContext

class CheckFirmwareHandler: BaseWsMessageHandler("sys.checkOta") {


    override suspend fun doHandle(context: WsMessageContext): WsHandleResult {
        val otaResult = ServiceManager.otaService?.checkUpdate()
        Logger.d("LocalWebModule", "ota检查完成： $otaResult")
        // A missing OTA service and an unsuccessful check both give error code 10019.
        return if (otaResult == null || !otaResult.isSuccess) {
            return fail(10019)
        } else {
            ok()
        }
    }
}
