package com.galrenex.thermostatsystem.service

import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.withLock
import kotlin.math.max

internal class ExpiryTask(
    private val lease: ThermostatAppProtocolManager.ListenLease,
    private val manager: ThermostatAppProtocolManager,
) {
    suspend fun awaitExpiry() {
        // Clamped at zero so a lease whose deadline has already passed is checked at once instead
        // of passing a negative delay.
        delay(max(0L, lease.expiresAtElapsedMs - manager.monotonicTimeMs()))
        manager.mutex.withLock {
            // Only end the lease if it is still the same generation and has really expired.
            val currentLease = manager.lease
            if (currentLease?.generation == lease.generation &&
                manager.monotonicTimeMs() >= lease.expiresAtElapsedMs
            ) {
                // Called only while holding manager.mutex, as the Locked suffix requires.
                manager.endLeaseLocked()
            }
        }
    }
}
