/*
 * Adapts the CHIP open-commissioning callback to a coroutine, resuming the supplied continuation
 * with the temporary pairing codes or a failure.
 */
package com.galrenex.matterhub.chip

import chip.devicecontroller.OpenCommissioningCallback
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class TurnOnPairModeCallback(private val continuation: Continuation<Map<String, Any?>>) :
    OpenCommissioningCallback {
    /**
     * deviceId is dropped; the caller gets a two-entry map keyed "tmpPairingCode" and "tmpQrCode".
     */
    override fun onSuccess(deviceId: Long, manualPairingCode: String, qrCode: String) {
        continuation.resume(
            mapOf(
                "tmpPairingCode" to manualPairingCode,
                "tmpQrCode" to qrCode
            )
        )
    }

    /**
     * The failure is a plain Throwable, so a caller catching only Exception will not catch it; the
     * message carries status and deviceId.
     */
    override fun onError(status: Int, deviceId: Long) {
        continuation.resumeWithException(Throwable("turnPairMode(): fail status:$status deviceId: $deviceId"))
    }
}
