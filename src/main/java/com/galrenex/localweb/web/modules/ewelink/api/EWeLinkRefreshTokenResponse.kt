/*
 * Gson model for a response carrying the at and rt strings, both defaulting to empty.
 */
package com.galrenex.localweb.web.modules.ewelink.api

import com.galrenex.common.http.base.BaseResponse
import com.google.gson.annotations.SerializedName

class EWeLinkRefreshTokenResponse : BaseResponse() {

    @SerializedName("at")
    val at: String = ""

    @SerializedName("rt")
    val rt: String = ""
}
