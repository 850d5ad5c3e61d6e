/*
 * Models the possible outcomes of a QR code flow as a closed set. Only the two success cases carry
 * a region.
 */
package com.galrenex.nspanelpro.apis.qrCode

sealed class QrStatus {
    object NotScanned : QrStatus()
    data class BindingSucceed(val region:String) : QrStatus()
    data class Verified(val region:String) : QrStatus()
    object BindingFailed : QrStatus()

    object VerifyFailed : QrStatus()
    object TimeOut : QrStatus()
    /**
     * The when is an exhaustive expression over the sealed subclasses, so any new subclass needs a
     * label here.
     */
    override fun toString(): String {
        return when (this) {
            is TimeOut -> "超时"
            is BindingFailed -> "绑定失败"
            is NotScanned -> "没有搜索到"
            is BindingSucceed -> "绑定成功region=$region"
            is Verified -> "验证过region=$region"
            is VerifyFailed -> "验证失败"
        }
    }
}
