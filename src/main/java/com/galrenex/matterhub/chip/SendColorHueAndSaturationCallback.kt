/*
 * Lets a coroutine await completion of a CHIP cluster command whose success carries no payload,
 * resuming the supplied continuation accordingly.
 */
package com.galrenex.matterhub.chip

import chip.devicecontroller.ChipClusters
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class SendColorHueAndSaturationCallback(private val continuation: Continuation<Boolean>) :
    ChipClusters.DefaultClusterCallback {
    override fun onSuccess() {
        // Only true is ever produced here; a failure is an exception, not false.
        continuation.resume(true)
    }

    override fun onError(ex: Exception) {
        continuation.resumeWithException(ex)
    }
}
