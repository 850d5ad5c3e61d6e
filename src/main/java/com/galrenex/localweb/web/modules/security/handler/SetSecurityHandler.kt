/*
 * Switches the security mode. The body is parsed into a request and logged, and its securityType
 * is handed to SecurityManager.changeSecurityType with false as the second argument. The Boolean
 * result picks the reply: ok() on true and fail(80000) on false. A missing or invalid body raises
 * a WsRequestException with code 10002 and the parse message.
 */
package com.galrenex.localweb.web.modules.security.handler

import android.content.Context
import com.galrenex.common.log.Logger
import com.galrenex.common.manager.security.SecurityManager
import com.galrenex.localweb.web.BaseWsMessageHandler
import com.galrenex.localweb.web.WsHandleResult
import com.galrenex.localweb.web.WsMessageContext
import com.galrenex.localweb.web.modules.security.SecurityActions
import com.galrenex.localweb.web.modules.security.protocol.toSetSecurityRequest
import com.galrenex.localweb.web.util.RequestParamException
import com.galrenex.localweb.web.util.WsRequestException
import com.galrenex.localweb.web.util.dataObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class SetSecurityHandler(
    private val context: Context
) : BaseWsMessageHandler(SecurityActions.SET_SECURITY) {

    override suspend fun doHandle(context: WsMessageContext): WsHandleResult {
        val request = runCatching {
            context.dataObject()?.toSetSecurityRequest()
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
        Logger.d(TAG, "切换安防模式:$request")
        // this.context is the constructor's Android Context. It is needed because the method
        // parameter named context is the WsMessageContext and shadows it.
        val result = SecurityManager.getInstance(this.context).changeSecurityType(request.securityType, false)
        if (result){
            return ok()
        }else{
            return fail(80000)
        }
    }

    companion object {
        private const val TAG = "SecurityModule"
    }
}
