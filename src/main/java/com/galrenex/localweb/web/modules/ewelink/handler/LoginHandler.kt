/*
 * Handles the "ewelink.login" websocket request. It reads four fields from the message data,
 * decrypts the password through AuthManager and sends an EWeLinkLoginRequest through the shared
 * HttpClient. A zero response code stores the logged-in flag and the user credentials, then starts
 * background login, device and scene notifications. Other outcomes map to handler failure codes,
 * and any exception becomes 40003.
 */
package com.galrenex.localweb.web.modules.ewelink.handler

import com.galrenex.common.extensions.HashUtils
import com.galrenex.common.http.ApiResult
import com.galrenex.common.http.HttpClient
import com.galrenex.common.log.Logger
import com.galrenex.common.repository.UserRepository
import com.galrenex.common.setting_config.ConfigConstants
import com.galrenex.common.setting_config.SecureConfigManager
import com.galrenex.common.static_message.StaticDataManager
import com.galrenex.localweb.LocalWebModule
import com.galrenex.localweb.user.AuthManager
import com.galrenex.localweb.web.BaseWsMessageHandler
import com.galrenex.localweb.web.WsHandleResult
import com.galrenex.localweb.web.WsMessageContext
import com.galrenex.localweb.web.modules.ewelink.api.EWeLinkLoginRequest
import com.galrenex.localweb.web.modules.ewelink.api.EWeLinkLoginResponse
import com.galrenex.localweb.web.modules.ewelink.notifier.devicesNotify
import com.galrenex.localweb.web.modules.ewelink.notifier.loginStatusNotify
import com.galrenex.localweb.web.modules.ewelink.notifier.sceneNotify
import com.galrenex.localweb.web.util.RequestParamException
import com.galrenex.localweb.web.util.WsRequestException
import com.galrenex.localweb.web.util.dataObject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class LoginHandler : BaseWsMessageHandler("ewelink.login") {

    override suspend fun doHandle(context: WsMessageContext): WsHandleResult {
        val actionRsp = actionRsp
        val request = try {
            // A missing data object, or a RequestParamException from toLoginRequest, is rethrown
            // as WsRequestException carrying result 10002 and the exception message.
            context.dataObject()?.toLoginRequest() ?: throw RequestParamException("缺少请求数据")
        } catch (e: RequestParamException) {
            throw WsRequestException(WsHandleResult(10002, buildJsonObject { put("message", e.message) }, actionRsp))
        }

        // All four fields must be non-null; a missing one returns 10002 through fail instead of
        // throwing.
        if (request.account == null || request.password == null
            || request.countryCode == null || request.region == null
        ) {
            return fail(10002)
        }

        try {
            // An account containing "@" is sent as an email with a null phone. Any other account
            // is sent as a phone number: countryCode "+1" and account "5550100" give "+15550100",
            // with a null email.
            val isEmail = request.account.contains("@")
            val pwd = AuthManager.decryptPassword(request.password)

            val httpRep: ApiResult<*> = HttpClient.getInstance().execute(
                EWeLinkLoginRequest(
                    LocalWebModule.requireContext(),
                    request.countryCode,
                    pwd,
                    "${HashUtils.md5(StaticDataManager.getDeviceKey(), false)}@${StaticDataManager.getDeviceID()}",
                    StaticDataManager.getChipID(),
                    if (isEmail) request.account else null,
                    if (!isEmail) request.countryCode + request.account else null,
                )
            )

            // A failed HTTP result is reported as 40003 before the body is read.
            if (!httpRep.isSuccess) {
                return fail(40003)
            }
            // This is null when the result has no value. A body of another type makes the cast
            // throw, which the catch below turns into 40003.
            val rep = httpRep.getOrNull() as EWeLinkLoginResponse?

            Logger.i("LocalWebModule", "登录 eWelink 响应, code: ${rep?.code}")

            if (rep != null && rep.code == 0) {
                SecureConfigManager.putBoolean(ConfigConstants.IS_LOGGED_IN, true)

                // Credentials are saved only when the user has an apikey; otherwise the call ends
                // with 40003.
                rep.user?.apikey?.let {
                    UserRepository.getInstance(LocalWebModule.requireContext()).setUserInfo(
                        UserRepository.UserInfo(
                            apikey = it,
                            userRegion = rep.region,
                            at = rep.at,
                            rt = rep.rt
                        )
                    )
                    // Runs in a new, unstored scope, so ok() returns without waiting. Inside, the
                    // login notice for the region comes first, then the device and scene
                    // notifications in turn.
                    CoroutineScope(Dispatchers.IO + SupervisorJob()).launch {
                        LocalWebModule.notifyEWelinkLoginSuccess(rep.region)
                        devicesNotify()
                        sceneNotify()
                    }
                    return ok()
                } ?: return fail(40003)
            } else if (rep != null && rep.code == 10025) {
                // Code 10025 also notifies the requesting session of its login status before
                // returning 40001.
                loginStatusNotify(context.sessionId, null, true)
                return fail(40001)
            } else if (rep != null && rep.code == 10003) {
                return fail(40000)
            } else if (rep != null && rep.code == 10001) {
                return fail(40002)
            }

            // Reached for a null response or any code not matched above.
            return fail(40003)

        } catch (ex: Exception) {
            // Covers decryption, request, cast and storage failures; only the message is logged.
            Logger.e("LocalWebModule", "登录 eWelink 异常 ex: ${ex.message}")
            return fail(40003)
        }
    }
}
