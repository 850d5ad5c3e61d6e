/*
 * Gson model for the QR code reply, with qrcode filled from the code key that QRCodeRequest
 * renames.
 */
package com.galrenex.localweb.web.modules.ewelink.api

import com.galrenex.common.http.base.BaseResponse
import com.google.gson.annotations.SerializedName

class QRCodeResponse : BaseResponse() {

    @SerializedName("qrcode")
    val qrcode: String = ""

    @SerializedName("region")
    val region: String = ""

    @SerializedName("status")
    val status: String = ""
}
