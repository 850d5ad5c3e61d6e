/*
 * Invoking it fetches the connected device pointer for its stored node id from
 * MatterClientManager.
 */
package com.galrenex.matterhub

import com.galrenex.matterhub.chip.MatterClientManager

class ConnectedDevicePointer(
    private val nodeId: Long
) {

    suspend operator fun invoke(): Long {
     return MatterClientManager.getConnectedDevicePointer(nodeId)
    }
}
