/*
 * Declares how a device's lock state is read: a nullable Flow taken with online status, or a plain
 * Boolean.
 */
package com.galrenex.common.protocol.functions

import com.galrenex.common.manager.device.DeviceStatusManager
import kotlinx.coroutines.flow.Flow

interface LockFunction {

    fun getIsLockFlow(onlineStatus: DeviceStatusManager.OnlineStatus, thingId: String): Flow<Boolean?>?

    fun getIsLock(thingId: String): Boolean

}
