/*
 * Adapts the temperature measurement cluster's maximum-value read callback to a coroutine,
 * resuming the supplied continuation with a nullable integer.
 */
package com.galrenex.matterhub.chip

import chip.devicecontroller.ChipClusters
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class ReadTemperatureMaxCallback(private val continuation: Continuation<Int?>) :
    ChipClusters.TemperatureMeasurementCluster.MaxMeasuredValueAttributeCallback {
    /**
     * A null maximum is handed to the caller as null, not turned into a failure.
     */
    override fun onSuccess(value: Int?) {
        continuation.resume(value)
    }

    override fun onError(ex: Exception) {
        continuation.resumeWithException(ex)
    }
}
