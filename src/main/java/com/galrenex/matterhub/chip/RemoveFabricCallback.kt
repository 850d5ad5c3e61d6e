package com.galrenex.matterhub.chip

import chip.devicecontroller.ChipClusters
import java.util.Optional
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class RemoveFabricCallback(private val continuation: Continuation<Boolean>) :
    ChipClusters.OperationalCredentialsCluster.NOCResponseCallback {
    /**
     * Any response resumes with true; statusCode, fabricIndex and debugText are ignored, so a
     * non-zero status still counts as success.
     */
    override fun onSuccess(statusCode: Int, fabricIndex: Optional<Int>, debugText: Optional<String>) {
        continuation.resume(true)
    }

    override fun onError(ex: Exception) {
        continuation.resumeWithException(ex)
    }
}
