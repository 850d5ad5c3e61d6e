/*
 * Handles the set-password action, deciding in code who may change the password: a supplied old
 * password must match the stored token, and omitting it passes only when no token is stored or the
 * forgot-password flow is active. After the new password is stored, an active flow is closed and,
 * 500 ms later, connections are closed with code 4001.
 */
package com.galrenex.localweb.web.modules.sys.handler

import com.galrenex.common.ui_delegate.CommonUIDelegateManager
import com.galrenex.localweb.user.AuthManager
import com.galrenex.localweb.user.UserStoreManager
import com.galrenex.localweb.web.BaseWsMessageHandler
import com.galrenex.localweb.web.WsHandleResult
import com.galrenex.localweb.web.WsMessageContext
import com.galrenex.localweb.web.WsSessionManager
import com.galrenex.localweb.web.modules.sys.SysActions
import com.galrenex.localweb.web.modules.sys.protocol.toSetPasswordRequest
import com.galrenex.localweb.web.modules.sys.service.SysAuthService
import com.galrenex.localweb.web.modules.sys.service.SysForgotPasswordService
import com.galrenex.localweb.web.util.RequestParamException
import com.galrenex.localweb.web.util.WsRequestException
import com.galrenex.localweb.web.util.dataObject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * 设置访问密码
 */
class SetPasswordHandler(
    private val scope: CoroutineScope,
    private val authService: SysAuthService,
    private val forgotPasswordService: SysForgotPasswordService
) : BaseWsMessageHandler(SysActions.SET_PASSWORD) {
    /**
     * Overridden to false; the old-password, token and forgot-password checks in doHandle do the
     * gating instead.
     */
    override val requireAuth: Boolean = false

    override suspend fun doHandle(context: WsMessageContext): WsHandleResult {
        val action = actionRsp
        val request =
            try {
                context.dataObject()?.toSetPasswordRequest()
                    ?: throw RequestParamException("缺少请求数据")
            } catch (e: RequestParamException) {
                throw WsRequestException(
                    WsHandleResult(10002, buildJsonObject { put("message", e.message) }, action)
                )
            }

        //如果提供了旧密码，需要验证旧密码
        if (request.oldPassword != null) {
            // The stored token is what verifyPassword checks the old password against, so with
            // none stored the request fails with 10017.
            val token = UserStoreManager.getToken()
                ?: return fail(10017)

            val isOldPasswordCorrect = AuthManager.verifyPassword(request.oldPassword, token)
            if (!isOldPasswordCorrect) {
                return fail(10007)
            }
        } else if (UserStoreManager.getToken() != null && !forgotPasswordService.isActive()) {
            //已设置密码且不在找回密码流程中时，必须提供旧密码
            return fail(10002)
        }

        // Reached on first setup (no token, no old password), after a verified old password, or
        // during the forgot-password flow.
        authService.setInitialPassword(request.password)
        if (forgotPasswordService.isActive()) {
            CommonUIDelegateManager.getDelegate()?.dismissResetCodeDialog()
            forgotPasswordService.finishFlow()
            forgotPasswordService.pushNotify()
        }

        // 稍后断开所有连接，使客户端用新密码重新登录
        scope.launch {
            // Launched in the injected scope so doHandle returns ok at once instead of waiting out
            // the delay.
            delay(500)
            WsSessionManager.closeAllConnections(
                4001,
                "Password Reset",
            )
        }

        return ok()
    }

}
