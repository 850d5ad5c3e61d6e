/*
 * Checks a proposed status map for one device, given its online status, and returns a nullable Int
 * code.
 */
package com.galrenex.common.protocol.functions

import com.galrenex.common.manager.device.DeviceStatusManager

/**
 * 判断新状态是否有权限控制
 * */
interface ControlPermissionFunction {
    fun checkControlPermission(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingId: String,
        newStatus: Map<String, Any>
    ): Int?
}
