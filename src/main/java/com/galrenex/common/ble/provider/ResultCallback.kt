/*
 * Turns a Callback into a coroutine result. No arguments means success and resumes with true. Any
 * argument means failure and resumes with an exception, so false is never delivered.
 */
package com.galrenex.common.ble.provider

import android.util.Log
import com.galrenex.common.ble.react.Callback
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

internal class ResultCallback(private val continuation: Continuation<Boolean>): Callback {

    override fun invoke(vararg args: Any?) {
        if (args.isEmpty()) {
            continuation.resume(true)
            return
        }

        val firstArgs = args.firstOrNull()

        // A String first argument becomes the exception message, while null or any other type gets
        // a generic message that includes the value.
        when(firstArgs) {
            is String -> {
                continuation.resumeWithException(Exception(firstArgs))
            }
            else -> {
                Log.d("CkBleManager", "第一个参数不是字符串: $firstArgs")
                continuation.resumeWithException(Exception("something is wrong firstArg is: $firstArgs"))
            }
        }
    }
}
