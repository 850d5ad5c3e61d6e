/*
 * Gson model for the QR status reply: JSON status lands in qrStatus, and extra defaults to an
 * empty extra object.
 */
package com.galrenex.localweb.web.modules.ewelink.api

import com.galrenex.common.http.base.BaseResponse
import com.google.gson.annotations.SerializedName

class QRCodeStatusResponse : BaseResponse() {

    @SerializedName("status")
    val qrStatus : String = ""

    @SerializedName("extra")
    val extra : QRCodeStatusResponseExtra = QRCodeStatusResponseExtra()
}
