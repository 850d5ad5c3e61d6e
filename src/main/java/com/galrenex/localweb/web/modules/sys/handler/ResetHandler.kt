/*
 * Runs a factory reset in three steps. First, it unpairs the Zigbee gateway if one is paired.
 * Second, when the user is logged in and WiFi is connected, it sends a DeletePanelRequest to clear
 * server data. Third, it calls restoreNsPro(). A server failure is only logged, so the local
 * restore still runs. The reply is ok() on every path that reaches the end.
 */
package com.galrenex.localweb.web.modules.sys.handler

import android.util.Log

import com.galrenex.common.api.DeletePanelRequest
import com.galrenex.common.http.HttpClient
import com.galrenex.common.repository.UserRepository
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.common.setting_config.SystemSettingManager
import com.galrenex.localweb.LocalWebModule
import com.galrenex.localweb.web.BaseWsMessageHandler
import com.galrenex.localweb.web.WsHandleResult
import com.galrenex.localweb.web.WsMessageContext
import com.galrenex.localweb.web.modules.sys.SysActions

/**
 * WebSocket 恢复出厂设置处理器。
 */
class ResetHandler : BaseWsMessageHandler(SysActions.RESET) {
    override suspend fun doHandle(context: WsMessageContext): WsHandleResult {
        val zigbeeService = ServiceManager.zigbeeService
        // The comparison with true treats a missing Zigbee service the same as "not paired".
        if (zigbeeService?.getHasPairedGateway() == true) {
            Log.i("LocalWebModule", "解绑配对网关")
            ServiceManager.zigbeeService?.unPairGateway()
        }

        // 已登录且 WiFi 已连接时清空服务端数据
        if (UserRepository.getInstance(LocalWebModule.requireContext()).isLoggedIn() &&
            SystemSettingManager.isWifiConnected(LocalWebModule.requireContext())
        ) {
            // The catch keeps a failed or thrown server call from stopping the local restore
            // below.
            try {
                val request = DeletePanelRequest(LocalWebModule.requireContext())
                val res = HttpClient.getInstance().execute(request)
                Log.i("LocalWebModule", "恢复出厂清空服务端数据响应, res: $res")
            } catch (e: Exception) {
                Log.e("LocalWebModule", "恢复出厂清空服务端数据 异常 ex: ${e.message}", e)
            }
        }
        // The local restore runs last, after the gateway unpairing and the server cleanup.
        SystemSettingManager.restoreNsPro()
        return ok()
    }
}
