/*
 * Drives the forgot-password flow from unauthenticated WebSocket requests by dispatching on the
 * request state to start or finish the flow in SysForgotPasswordService. Starting hands the
 * service a callback that dismisses the phone-side reset-code dialog and pushes a notification,
 * then pushes one more notification once the start succeeds. Finishing dismisses the dialog, ends
 * the flow and notifies, in that order. A payload that cannot be parsed becomes a 10002 response
 * carrying the exception message.
 */
package com.galrenex.localweb.web.modules.sys.handler

import com.galrenex.common.ui_delegate.CommonUIDelegateManager
import com.galrenex.localweb.web.BaseWsMessageHandler
import com.galrenex.localweb.web.WsHandleResult
import com.galrenex.localweb.web.WsMessageContext
import com.galrenex.localweb.web.modules.sys.SysActions
import com.galrenex.localweb.web.modules.sys.protocol.toSetForgotPasswordStateRequest
import com.galrenex.localweb.web.modules.sys.service.SysForgotPasswordService
import com.galrenex.localweb.web.util.RequestParamException
import com.galrenex.localweb.web.util.WsRequestException
import com.galrenex.localweb.web.util.dataObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * 忘记密码流程控制消息处理器。
 *
 * - state = "waiting"：开始忘记密码流程，duration 为等待时长
 * - state = "done"：结束忘记密码流程，关闭手机侧重置密码码弹窗，推送通知
 * - 其他 state 返回错误码 10016
 *
 * requireAuth = false：无需认证即可调用。
 */
internal class SetForgotPasswordStateHandler(
    private val forgotPasswordService: SysForgotPasswordService
) : BaseWsMessageHandler(SysActions.SET_FORGOT_PASSWORD_STATE) {

    override val requireAuth: Boolean = false

    override suspend fun doHandle(context: WsMessageContext): WsHandleResult {
        val data = try {
            context.dataObject()?.toSetForgotPasswordStateRequest()
                ?: throw RequestParamException("缺少请求数据")
        } catch (e: RequestParamException) {
            throw WsRequestException(
                WsHandleResult(
                    10002,
                    buildJsonObject { put("message", e.message) },
                    actionRsp
                )
            )
        }

        // State matching is exact and case-sensitive, so for example "Done" falls to the else
        // branch and returns 10016.
        return when (data.state) {
            "waiting" -> handleWaiting(context, data.duration)
            "done" -> handleDone()
            else -> fail(10016)
        }
    }

    /**
     * No range check on duration happens here; the session id and duration go straight to
     * tryStartFlow, and its non-null result becomes the failure code.
     */
    private fun handleWaiting(context: WsMessageContext, duration: Int): WsHandleResult {
        // 尝试启动流程，返回非空错误码表示失败
        val errorCode = forgotPasswordService.tryStartFlow(context.sessionId, duration) {
            // 开始通知回调：关闭手机侧重置密码码弹窗
            CommonUIDelegateManager.getDelegate()?.dismissResetCodeDialog()
            // 推送通知
            forgotPasswordService.pushNotify()
        }

        // A non-null code returns early, so the extra notification below is pushed only after a
        // successful start.
        if (errorCode != null) {
            return fail(errorCode)
        }

        // 推送通知流程已启动
        forgotPasswordService.pushNotify()
        return ok()
    }

    /**
     * Finishing needs no session or duration and does not check here whether a flow was started.
     */
    private fun handleDone(): WsHandleResult {
        // 关闭手机侧重置密码码弹窗
        CommonUIDelegateManager.getDelegate()?.dismissResetCodeDialog()

        // 结束流程
        forgotPasswordService.finishFlow()

        // 推送通知流程已结束
        forgotPasswordService.pushNotify()
        return ok()
    }
}
