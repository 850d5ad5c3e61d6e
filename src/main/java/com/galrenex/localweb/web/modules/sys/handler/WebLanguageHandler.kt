/*
 * Stores the web interface language from the request under ConfigConstants.LOCAL_WEB_LANGUAGE
 * through SecureConfigManager. A parse error or a missing data object ends as a 10002 result
 * carrying the exception message. A null language returns fail(10002), and nothing is written.
 */
package com.galrenex.localweb.web.modules.sys.handler

import com.galrenex.common.setting_config.ConfigConstants
import com.galrenex.common.setting_config.SecureConfigManager
import com.galrenex.localweb.web.BaseWsMessageHandler
import com.galrenex.localweb.web.WsHandleResult
import com.galrenex.localweb.web.WsMessageContext
import com.galrenex.localweb.web.modules.sys.SysActions
import com.galrenex.localweb.web.util.RequestParamException
import com.galrenex.localweb.web.util.WsRequestException
import com.galrenex.localweb.web.util.dataObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * `sys.setLanguage` - web 语言设置.
 */
class WebLanguageHandler : BaseWsMessageHandler(SysActions.SET_WEB_LANGUAGE) {
    /**
     * Set to false, as in the reset code handler, while the websites and Zigbee handlers keep the
     * inherited value.
     */
    override val requireAuth: Boolean = false

    override suspend fun doHandle(context: WsMessageContext): WsHandleResult {
        val request = try {
            context.dataObject()?.toWebLanguageRequest()
                ?: throw RequestParamException("缺少请求数据")
        } catch (exception: RequestParamException) {
            throw WsRequestException(
                WsHandleResult(10002, buildJsonObject { put("message", exception.message) }, actionRsp)
            )
        }
        val language = request.language ?: return fail(10002)
        // Any non-null string is stored exactly as given, because this handler does not check the
        // value against allowed languages.
        SecureConfigManager.putString(ConfigConstants.LOCAL_WEB_LANGUAGE, language)
        return ok()
    }

}
