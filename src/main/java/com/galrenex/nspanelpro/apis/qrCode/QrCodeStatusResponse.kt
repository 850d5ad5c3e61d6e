/*
 * Holds the reported status of a QR code. It also carries the dispatch URL, region and country
 * code the server returns alongside that status.
 */
package com.galrenex.nspanelpro.apis.qrCode

import com.galrenex.common.http.base.BaseResponse

class QrCodeStatusResponse : BaseResponse() {

    val status = "bindingFailed"
    var dispatchUrl: String? = null
        private set
    var region: String? = null
        private set
    var countryCode: String? = null //国家码
        private set

    override fun toString(): String {
        return "QrCodeStatusResponse(status=$status, dispatchUrl=$dispatchUrl, region=$region, countryCode=$countryCode)"
    }
}
