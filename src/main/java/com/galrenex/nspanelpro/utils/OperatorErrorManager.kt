/*
 * Turns an operation error code into a toast for the user. Each listed code maps to a string
 * resource, several codes share the login-failed and device-offline messages, and every other code
 * gets the generic failure text. The text is resolved on the caller's dispatcher, and the toast is
 * shown on the main dispatcher.
 */
package com.galrenex.nspanelpro.utils

import android.content.Context
import com.galrenex.common.utils.OperatorUtil
import com.galrenex.nspanelpro.ui.common.GlobalToasty
import com.veltaFen.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object OperatorErrorManager {

    /**
     *@Description 对操作失败的错误码，进行拦截处理
     */
    suspend fun interceptResponse(
        context: Context,
        errorCode: Int
    ) {
        val message: String = when (errorCode) {
            4001 -> context.getString(R.string.NETWORK_DISABLE)
            4002 -> context.getString(R.string.REQUEST_TIMEOUT)
            10005,
            10006,
            10007,
            10008 -> context.getString(R.string.LOGIN_FAILED_TRY_AGAIN)
            503, OperatorUtil.DEVICE_IS_OFFLINE -> context.getString(
                R.string.DEVICE_OFFLINE_TEXT
            )
            4007 -> context.getString(
                R.string.OPERATE_FAILED
            )
            408 -> {
                context.getString(R.string.SHARED_ACCESS_EXPIRED)
            }
            else -> context.getString(R.string.NORMAL_FAILED)
        }

        withContext(Dispatchers.Main) {
            GlobalToasty.getInstance(context).showNormalWithoutIcon(message)
        }

        // Code 408 also runs the home page request again after the toast.
        if (errorCode == 408) {
            HomePageRequestUtils.request(context)
        }
    }
}
