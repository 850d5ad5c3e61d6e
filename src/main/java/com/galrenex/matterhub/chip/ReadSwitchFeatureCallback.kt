/*
 * Bridges a CHIP long-attribute read callback into a suspended coroutine by resuming the supplied
 * continuation with the value read.
 */
package com.galrenex.matterhub.chip

import chip.devicecontroller.ChipClusters
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class ReadSwitchFeatureCallback(private val continuation: Continuation<Long>) :
    ChipClusters.LongAttributeCallback {
    override fun onSuccess(value: Long) {
        continuation.resume(value)
    }

    /**
     * A read failure is rethrown where the caller suspended.
     */
    override fun onError(ex: Exception) {
        continuation.resumeWithException(ex)
    }
}
