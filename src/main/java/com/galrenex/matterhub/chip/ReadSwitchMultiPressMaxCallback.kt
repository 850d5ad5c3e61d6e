/*
 * Turns a CHIP integer-attribute read callback into a coroutine result, resuming the supplied
 * continuation with the integer the device reports.
 */
package com.galrenex.matterhub.chip

import chip.devicecontroller.ChipClusters
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class ReadSwitchMultiPressMaxCallback(private val continuation: Continuation<Int>) :
    ChipClusters.IntegerAttributeCallback {
    override fun onSuccess(value: Int) {
        continuation.resume(value)
    }

    /**
     * A read failure is raised as that exception at the caller's suspension point.
     */
    override fun onError(ex: Exception) {
        continuation.resumeWithException(ex)
    }
}
