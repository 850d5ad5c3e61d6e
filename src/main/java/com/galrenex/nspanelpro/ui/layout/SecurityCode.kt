/*
 * Decides whether an action needs a security PIN and, when it does, runs the action only after a
 * matching PIN is entered. Both the stored code and the on/off switches come from
 * DeviceInfoRepository. ensureSecurityVerified first checks the switch for the given VerifyType.
 * If the switch is off, it calls back immediately; otherwise it opens PinCodeHelper and compares
 * the input there. A single lazily created instance is shared through getInstance.
 */
package com.galrenex.nspanelpro.ui.layout

import android.content.Context
import android.util.Log
import com.galrenex.common.repository.DeviceInfoRepository
import com.galrenex.nspanelpro.utils.PinCodeHelper
import com.google.gson.reflect.TypeToken

class SecurityCode private constructor() {

    companion object {
        private const val TAG = "SecurityCodeRepository"

        internal var instance: SecurityCode? = null

        /**
         * Double-checked creation: the second null check inside the lock stops two threads from
         * each building an instance.
         */
        fun getInstance(): SecurityCode =
            instance ?: synchronized(this) {
                instance ?: SecurityCode().also { instance = it }
            }
    }

    /**
     * Returns null when no code is stored.
     */
    fun getSecurityCode(): String? =
        DeviceInfoRepository.getDeviceInfoParam<String>(
            "securityCode", object : TypeToken<String>() {}.type, null
        )

    enum class VerifyType {
        DisarmedSecurityCode, ResetSecurityCode
    }

    fun isSecurityVerificationRequired(verifyType: VerifyType): Boolean {
        val paramName = when (verifyType) {
            VerifyType.DisarmedSecurityCode -> "disarmedSecurityCode"
            VerifyType.ResetSecurityCode -> "resetSecurityCode"
        }
        val value = DeviceInfoRepository.getDeviceInfoParam<String>(
            paramName, object : TypeToken<String>() {}.type, "disabled"
        )
        // Only the exact string "enable" turns verification on; a missing parameter falls back to
        // "disabled".
        return value == "enable"
    }

    fun ensureSecurityVerified(
        verifyType: VerifyType,
        context: Context,
        callback: () -> Unit,
        onDismiss: () -> Unit = {} // 弹窗关闭回调
    ) {
        if (!isSecurityVerificationRequired(verifyType)) {
            Log.d(TAG, "未设置安全密码，直接执行")
            callback()
            return
        }

        // A null stored code never matches, so no input succeeds. A wrong PIN shows an error and
        // leaves the dialog open. On success the dialog is hidden before the callback runs.
        PinCodeHelper.show(context, onPasswordVerified = { inputPassword ->
            val actualPassword = getSecurityCode()
            val isValid = actualPassword != null && inputPassword == actualPassword
            Log.d(TAG, "密码校验结果: $isValid")
            if (isValid) {
                PinCodeHelper.hide()
                callback()
            } else {
                PinCodeHelper.showError()
            }
        }, onDismiss = onDismiss)
    }
}
