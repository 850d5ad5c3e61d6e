/*
 * Logs a session in. The parsed request goes to SysAuthService.login, and the result decides
 * between two paths: on success the session is marked authenticated and given a signed token, and
 * on failure it is marked unauthenticated and gets the service's error code. On success the token
 * is built first, then the session is marked, then SessionAuthenticated is published, so listeners
 * see a session that is already marked. requireAuth is false so that clients who are not yet
 * authenticated can reach this handler.
 */
package com.galrenex.localweb.web.modules.sys.handler

import com.galrenex.common.log.Logger
import com.galrenex.common.setting_config.ConfigConstants
import com.galrenex.common.setting_config.SecureConfigManager
import com.galrenex.common.static_message.StaticDataManager
import com.galrenex.localweb.user.UserStoreManager
import com.galrenex.localweb.utils.JWTUtils
import com.galrenex.localweb.web.BaseWsMessageHandler
import com.galrenex.localweb.web.SessionEventBus
import com.galrenex.localweb.web.WsHandleResult
import com.galrenex.localweb.web.WsMessageContext
import com.galrenex.localweb.web.modules.sys.SysActions
import com.galrenex.localweb.web.modules.sys.protocol.toLoginRequest
import com.galrenex.localweb.web.modules.sys.service.SysAuthService
import com.galrenex.localweb.web.util.RequestParamException
import com.galrenex.localweb.web.util.WsRequestException
import com.galrenex.localweb.web.util.dataObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class LoginHandler(
    private val authService: SysAuthService
) : BaseWsMessageHandler(SysActions.LOGIN) {
    override val requireAuth: Boolean get() = false

    override suspend fun doHandle(context: WsMessageContext): WsHandleResult {
        val request = try {
            context.dataObject()
                ?.toLoginRequest()
                ?: throw RequestParamException("缺少请求数据")
        } catch (e: RequestParamException) {
            throw WsRequestException(WsHandleResult(10002, buildJsonObject {
                put("message", e.message)
            }, actionRsp))
        }

        val loginResult = authService.login(request)
        // The log records the credential type and the whole login result.
        Logger.d("SysModule", "使用" + request.credentialType + "登录结果：" + loginResult)

        return if (loginResult.success) {
            // The call passes the device ID and UserStoreManager.passwordVersion. The lifetime is
            // 30 * 24 * 60 * 60 * 1000 = 2,592,000,000 ms, which is thirty days; this exceeds Int
            // range, so the L suffix is needed to keep the arithmetic in Long.
            val token = JWTUtils.generateToken(
                StaticDataManager.getDeviceID(),
                "JWT_SECRET_PLACEHOLDER",
                30 * 24 * 60 * 60 * 1000L,
                UserStoreManager.passwordVersion
            )
            context.manager.markAuthenticated(context.sessionId, true)
            SessionEventBus.publish(SessionEventBus.SessionAuthenticated(context.sessionId))

            // Only password logins set HAS_USED_LOCAL_WEB; other credential types leave the flag
            // as it was.
            if (request.credentialType == "password") {
                SecureConfigManager.putBoolean(ConfigConstants.HAS_USED_LOCAL_WEB, true)
            }
            // The reply gives a heartbeat value of 60 next to the token under "at".
            ok(buildJsonObject {
                put("heartbeat", 60)
                put("at", token)
            })
        } else {
            // A failed attempt also calls markAuthenticated with false for this session before the
            // service's errorCode is returned.
            context.manager.markAuthenticated(context.sessionId, false)
            fail(loginResult.errorCode)
        }
    }
}
