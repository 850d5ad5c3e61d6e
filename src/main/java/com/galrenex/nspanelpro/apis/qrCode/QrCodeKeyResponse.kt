/*
 * Holds the key and expiry time returned for a QR code. Both stay null if the reply leaves them
 * out.
 */
package com.galrenex.nspanelpro.apis.qrCode

import com.galrenex.common.http.base.BaseResponse

class QrCodeKeyResponse : BaseResponse() {

    var key: String? = null
        private set

    var expireTime: Long? = null
        private set

    override fun toString(): String {
        return "QrCodeKeyResponse(key=$key, expireTime=$expireTime)"
    }

}
