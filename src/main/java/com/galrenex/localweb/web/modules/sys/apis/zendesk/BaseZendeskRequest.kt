package com.galrenex.localweb.web.modules.sys.apis.zendesk

import android.content.Context
import android.util.Base64
import com.galrenex.common.http.base.BaseRequest
import com.galrenex.common.http.base.BaseResponse

/**
 * Zendesk API requests: API-token basic auth instead of the cloud's signed headers; success is
 * the HTTP status.
 */
abstract class BaseZendeskRequest<T : BaseResponse>(context: Context) : BaseRequest<T>(context) {

    companion object {
        private const val ZENDESK_EMAIL = "ZENDESK_EMAIL_PLACEHOLDER"
        private const val ZENDESK_API_TOKEN = "ZENDESK_API_TOKEN_PLACEHOLDER"
    }

    /**
     * Uploads override this. It changes only the Content-Type header; Accept stays JSON.
     */
    open fun getContentType(): String = "application/json"

    override fun getHeaders(): Map<String, String> {
        // Zendesk API-token basic auth sends "email/token:token" as user:password. NO_WRAP keeps
        // the Base64 on one line, because a newline would break the header.
        val credentials = "$ZENDESK_EMAIL/token:$ZENDESK_API_TOKEN"
        return mapOf(
            "Accept" to "application/json",
            "Content-Type" to getContentType(),
            "Authorization" to "Basic " + Base64.encodeToString(credentials.toByteArray(), Base64.NO_WRAP),
        )
    }

    override fun includeRequestIdInResponse(): Boolean = false
}
