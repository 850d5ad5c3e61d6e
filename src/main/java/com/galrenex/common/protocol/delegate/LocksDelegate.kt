/*
 * Works on a "locks" status property holding a list of lock entries, each a map with an "enabled"
 * number and an "outlets" list of numbers. A device counts as locked when any entry has enabled
 * equal to 1. The flow applies the same test to each emitted value and emits a single false while
 * the device is offline. getEnabledLockOutletsByOutlet finds the first enabled entry covering one
 * outlet and returns all outlets of that entry.
 */
package com.galrenex.common.protocol.delegate

import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.protocol.functions.LockFunction
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map

class LocksDelegate : LockFunction {
    companion object {
        private const val LOCK_KEY = "locks"
    }

    override fun getIsLock(thingId: String): Boolean {
        val locks = DeviceStatusManager.getStatusProperty(thingId, LOCK_KEY)
        // A missing or non-list property gives false, and so does an empty list, since any finds
        // nothing.
        return (locks as? List<*>)?.any { item ->
            val map = item as Map<*, *>?

            (map?.get("enabled") as? Number)?.toInt() == 1
        } ?: false
    }

    override fun getIsLockFlow(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingId: String
    ): Flow<Boolean> {
        // Here a non-map entry is skipped as not enabled instead of being cast directly.
        return getPropertyFlow(onlineStatus, thingId, LOCK_KEY)
            ?.map { value ->
                (value as? List<*>)?.any { item ->
                    val map = item as? Map<*, *> ?: return@any false

                    (map["enabled"] as Number?)?.toInt() == 1
                } ?: false
            }
            ?: flowOf(false)
    }

    fun getEnabledLockOutletsByOutlet(thingId: String, outlet: Int): List<Int> {
        val locks = DeviceStatusManager.getStatusProperty(thingId, LOCK_KEY) as? List<*>

        // Example: with entries [{enabled 1, outlets [1,2]}, {enabled 1, outlets [3]}] and outlet
        // 2, the result is [1,2]; with outlet 4, or when only disabled entries hold the outlet, it
        // is an empty list.
        val enabledLock = locks?.firstOrNull { item ->
            val map = item as Map<*, *>?
            val enabled = (map?.get("enabled") as? Number)?.toInt() == 1
            val hasOutlet = (map?.get("outlets") as? List<*>)?.any { (it as Number).toInt() == outlet } == true
            enabled && hasOutlet
        } as Map<*, *>?

        val outlets = enabledLock?.get("outlets") as? List<*>
        return outlets?.map { (it as Number).toInt() } ?: emptyList()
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
