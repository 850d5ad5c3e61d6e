/*
 * Handles the reboot action by calling SystemSettingManager.rebootNsPro() and then returning ok().
 * No request data is read, and the reply is built only after that call returns.
 */
package com.galrenex.localweb.web.modules.sys.handler

import com.galrenex.common.setting_config.SystemSettingManager
import com.galrenex.localweb.web.BaseWsMessageHandler
import com.galrenex.localweb.web.WsHandleResult
import com.galrenex.localweb.web.WsMessageContext
import com.galrenex.localweb.web.modules.sys.SysActions

/**
 * WebSocket 系统重启处理器。
 */
class RebootHandler : BaseWsMessageHandler(SysActions.REBOOT) {
    override suspend fun doHandle(context: WsMessageContext): WsHandleResult {
        SystemSettingManager.rebootNsPro()
        return ok()
    }
}
