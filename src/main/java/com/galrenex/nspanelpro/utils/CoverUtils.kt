/*
 * Maps login status strings from the QR flow to QrStatus. Unknown strings become VerifyFailed, and
 * "verified" or "bindingSucceed" with a null region throws NullPointerException.
 */
package com.galrenex.nspanelpro.utils

import com.galrenex.nspanelpro.apis.qrCode.QrStatus

object CoverUtils {

     fun loginStatusStr2QrStatus(status: String, region: String?): QrStatus {
        return when (status) {
            "verified" -> QrStatus.Verified(region!!)
            "timeOut" -> QrStatus.TimeOut
            "verifyFailed" -> QrStatus.VerifyFailed
            "bindingFailed" -> QrStatus.BindingFailed
            "notScanned" -> QrStatus.NotScanned
            "bindingSucceed" -> QrStatus.BindingSucceed(region!!)
            else -> QrStatus.VerifyFailed
        }
    }
}
