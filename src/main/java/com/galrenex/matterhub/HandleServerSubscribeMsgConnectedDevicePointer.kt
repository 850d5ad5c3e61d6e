/*
 * Returns the node's connected device pointer straight from MatterClientManager, with no retry or
 * catch.
 */
package com.galrenex.matterhub

import com.galrenex.matterhub.chip.MatterClientManager

internal suspend fun handleServerSubscribeMsgConnectedDevicePointer(nodeId: Long): Long {
    val connectedDevicePointerResult = MatterClientManager.getConnectedDevicePointer(nodeId)

    return connectedDevicePointerResult
}
