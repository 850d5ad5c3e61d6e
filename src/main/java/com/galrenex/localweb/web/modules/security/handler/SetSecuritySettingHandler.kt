/*
 * Stores a security setting under a key. The body is parsed, the key and setting are logged, and
 * both go to SecurityManager.changeSecuritySetting with false as the last argument. A missing or
 * invalid body raises a WsRequestException with code 10002. Otherwise the reply is always ok(),
 * because the outcome of changeSecuritySetting is not read here and only an exception it throws
 * would change the result.
 */
package com.galrenex.localweb.web.modules.security.handler

import android.content.Context
import com.galrenex.common.log.Logger
import com.galrenex.common.manager.security.SecurityManager
import com.galrenex.localweb.web.BaseWsMessageHandler
import com.galrenex.localweb.web.WsHandleResult
import com.galrenex.localweb.web.WsMessageContext
import com.galrenex.localweb.web.modules.security.SecurityActions
import com.galrenex.localweb.web.modules.security.protocol.toSetSecuritySettingRequest
import com.galrenex.localweb.web.util.RequestParamException
import com.galrenex.localweb.web.util.WsRequestException
import com.galrenex.localweb.web.util.dataObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class SetSecuritySettingHandler(
    private val context: Context
) : BaseWsMessageHandler(SecurityActions.SET_SECURITY_SETTING) {

    override suspend fun doHandle(context: WsMessageContext): WsHandleResult {
        val request = runCatching {
            context.dataObject()?.toSetSecuritySettingRequest()
                ?: throw RequestParamException("缺少请求数据")
        }.getOrElse { e ->
            if (e is RequestParamException) {
                throw WsRequestException(
                    WsHandleResult(
                        10002,
                        buildJsonObject {
                            put("message", e.message)
                        },
                        actionRsp
                    )
                )
            }
            throw e
        }
        Logger.d(TAG, "${request.securityKey}安防配置：${request.securitySetting}")
        // this.context refers to the Android Context given to the constructor, not to the
        // WsMessageContext parameter of the same name.
        SecurityManager.getInstance(this.context).changeSecuritySetting(request.securityKey,request.securitySetting,false)
        return ok()
    }

    companion object {
        private const val TAG = "SecurityModule"
    }
}
