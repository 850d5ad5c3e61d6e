/*
 * Wraps a lambda as an OtaChecker.CheckCompletionCallback and hands each check result to it
 * unchanged, even when the result is null.
 */
package com.galrenex.ota.service

import com.galrenex.common.ota.OtaResponse

/**
 * 函数对象：适配检查完成回调
 */
class CheckCompletionCallbackAdapter(
    private val block: (OtaResponse?) -> Unit
) : OtaChecker.CheckCompletionCallback {
    override fun onCheckCompleted(result: OtaResponse?) {
        block(result)
    }
}
