/*
 * Checks a reset code for the forgot-password flow kept in SysForgotPasswordService. The request
 * is parsed first, and then the service phase must be READY, otherwise the result is 10015. Next
 * the code must verify, otherwise the result is 10011. Only on success is the reset code dialog
 * dismissed and the stored code cleared.
 */
package com.galrenex.localweb.web.modules.sys.handler

import com.galrenex.common.ui_delegate.CommonUIDelegateManager
import com.galrenex.localweb.web.BaseWsMessageHandler
import com.galrenex.localweb.web.WsHandleResult
import com.galrenex.localweb.web.WsMessageContext
import com.galrenex.localweb.web.modules.sys.SysActions
import com.galrenex.localweb.web.modules.sys.protocol.toVerifyResetCodeRequest
import com.galrenex.localweb.web.modules.sys.service.ForgotPasswordPhase
import com.galrenex.localweb.web.modules.sys.service.SysForgotPasswordService
import com.galrenex.localweb.web.util.RequestParamException
import com.galrenex.localweb.web.util.WsRequestException
import com.galrenex.localweb.web.util.dataObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * `sys.verifyResetCode` - 验证重置码.
 */
class VerifyResetCodeHandle : BaseWsMessageHandler(SysActions.VERIFY_RESET_CODE) {
    /**
     * Set to false here, while the websites and Zigbee handlers in this package keep the inherited
     * value.
     */
    override val requireAuth: Boolean = false
    
    override suspend fun doHandle(context: WsMessageContext): WsHandleResult {
        val request = try {
            context.dataObject()?.toVerifyResetCodeRequest()
                ?: throw RequestParamException("缺少请求数据")
        } catch (exception: RequestParamException) {
            throw WsRequestException(
                WsHandleResult(10002, buildJsonObject { put("message", exception.message) }, actionRsp)
            )
        }
        // 检查当前阶段是否为 READY
        if (SysForgotPasswordService.currentState.phase != ForgotPasswordPhase.READY) {
            return fail(10015)
        }
        
        // This runs after the phase check, so a code is never verified outside the READY phase.
        if (!SysForgotPasswordService.verifyResetCode(request.code)) {
            return fail(10011)
        }
        
        // 验证成功：关闭对话框并清理重置码
        CommonUIDelegateManager.getDelegate()?.dismissResetCodeDialog()
        // The code is cleared only after a successful check, so a failed attempt leaves the
        // current code in place.
        SysForgotPasswordService.resetCode = null
        return ok()
    }
}
