/*
 * Adapts the device-entity callback to a suspended coroutine: any returned entity resumes the
 * waiting caller with true, and a timeout resumes it with a NullPointerException.
 */
package com.galrenex.matterbridge.business.bridge

import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.log.Logger
import com.galrenex.common.model.IDeviceEntityListener
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

internal class CheckDeviceExistsListener(
    private val deviceId: String,
    private val continuation: CancellableContinuation<Boolean>
) : IDeviceEntityListener.Stub() {
    override fun onResult(deviceEntity: DeviceEntity) {
        Logger.i("MatterBridgeDeviceManager", "checkDeviceExists $deviceId Success")
        continuation.resume(true)
    }

    /**
     * A timeout never yields false; the caller gets an exception carrying the device ID instead.
     */
    override fun onTimeout() {
        continuation.resumeWithException(NullPointerException("checkDeviceExists $deviceId Fail"))
    }
}
