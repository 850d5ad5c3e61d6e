/*
 * Reports whether a device is locked, both as a current value and as a stream, from its "lock"
 * status property. A value counts as locked only when it is a number whose toInt is 1. So 1 and
 * 1.0 count, while "1", 0 and null do not. The stream reads through DeviceStatusManager unless the
 * device is offline.
 */
package com.galrenex.common.protocol.delegate

import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.protocol.functions.LockFunction
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map

class LockDelegate : LockFunction {
    companion object {
        private const val LOCK_KEY = "lock"
    }

    override fun getIsLock(thingId: String): Boolean {
        val status = DeviceStatusManager.getStatusProperty(thingId, LOCK_KEY)
        return status is Number && status.toInt() == 1
    }

    override fun getIsLockFlow(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingId: String
    ): Flow<Boolean> {
        // Offline gives a single false, so an offline device always reads as unlocked here.
        return getPropertyFlow(onlineStatus, thingId, LOCK_KEY)
            ?.map { value -> value is Number && value.toInt() == 1 }
            ?: flowOf(false)
    }

    // Offline devices have no property stream to observe
    private fun getPropertyFlow(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String,
        key: String
    ): Flow<*>? {
        return when (onlineStatus) {
            DeviceStatusManager.OnlineStatus.Offline -> null
            else -> DeviceStatusManager.observeStatusProperty(thingID, key)
        }
    }
}
