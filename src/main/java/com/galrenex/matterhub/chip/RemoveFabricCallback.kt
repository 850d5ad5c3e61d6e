package com.galrenex.matterhub.chip

import chip.devicecontroller.ChipClusters
import java.util.Optional
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class RemoveFabricCallback(private val continuation: Continuation<Boolean>) :
    ChipClusters.OperationalCredentialsCluster.NOCResponseCallback {
    /**
     * Resumes with true only when statusCode is zero; fabricIndex and debugText are ignored, so a
     * non-zero status resumes with false.
     */
    override fun onSuccess(statusCode: Int, fabricIndex: Optional<Int>, debugText: Optional<String>) {
        continuation.resume(statusCode == 0)
    }

    override fun onError(ex: Exception) {
        continuation.resumeWithException(ex)
    }
}
