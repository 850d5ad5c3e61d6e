/*
 * Generates a six-digit reset code for the forgot-password flow, and can be called without
 * authentication. It proceeds only while the forgot-password service is in the WAITING phase;
 * otherwise it answers 10014. The code is stored on the service, shown in a dialog through the UI
 * delegate, and cleared when that dialog's callback fires. After that, confirmReady and pushNotify
 * are called on the service.
 */
package com.galrenex.localweb.web.modules.sys.handler

import com.galrenex.common.log.Logger
import com.galrenex.common.ui_delegate.CommonUIDelegateManager
import com.galrenex.localweb.web.BaseWsMessageHandler
import com.galrenex.localweb.web.WsHandleResult
import com.galrenex.localweb.web.WsMessageContext
import com.galrenex.localweb.web.modules.sys.SysActions
import com.galrenex.localweb.web.modules.sys.service.ForgotPasswordPhase
import com.galrenex.localweb.web.modules.sys.service.SysForgotPasswordService
import java.security.SecureRandom
import kotlin.random.asKotlinRandom

class GenerateResetCodeHandle : BaseWsMessageHandler(SysActions.GENERATE_RESET_CODE) {
    override suspend fun doHandle(context: WsMessageContext): WsHandleResult {
        Logger.d("SysModule", "生成验证码，当前忘记密码状态:${SysForgotPasswordService.currentState.phase}")
        if (SysForgotPasswordService.currentState.phase != ForgotPasswordPhase.WAITING) {
            return fail(10014)
        }

        // 生成 6 位 验证码，由界面显示
        val randomCode = (100000..999999).random(SecureRandom().asKotlinRandom()).toString()
        SysForgotPasswordService.resetCode = randomCode
        // 显示界面
        CommonUIDelegateManager.getDelegate()?.showResetCodeDialog(randomCode) {
            // 回调时清除重置码
            SysForgotPasswordService.resetCode = null
        }
        // 推送状态
        SysForgotPasswordService.confirmReady()
        SysForgotPasswordService.pushNotify()


        return ok()
    }

    /**
     * Overridden to false so clients without authentication can start password recovery.
     */
    override val requireAuth: Boolean
        get() = false

}
