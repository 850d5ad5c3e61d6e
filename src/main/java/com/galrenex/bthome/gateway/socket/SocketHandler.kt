/*
 * Routes each decoded socket message to the matching SocketAdapter callback and unpacks its fields
 * into named arguments. The when is exhaustive over the sealed SocketMsg hierarchy, so a new
 * subclass fails compilation here until it gets a branch.
 */
package com.galrenex.bthome.gateway.socket

import com.galrenex.bthome.gateway.adapter.SocketAdapter
import com.galrenex.bthome.model.AuthMsg
import com.galrenex.bthome.model.RemoveMsg
import com.galrenex.bthome.model.SocketMsg
import com.galrenex.bthome.model.StartScanMsg
import com.galrenex.bthome.model.StopScanMsg
import com.galrenex.bthome.model.SyncMsg

class SocketHandler(
    private val adapter: SocketAdapter
) {

    /**
     * Returns whatever the chosen adapter call returns, unchanged.
     */
    suspend fun handle(msg: SocketMsg): Any? = when (msg) {

        is StartScanMsg -> adapter.onStartScan(msg.duration)

        is StopScanMsg -> adapter.onStopScan()

        is AuthMsg -> adapter.onAuth(
            deviceId = msg.id,
            key = msg.key
        )

        is SyncMsg -> adapter.onSync(
            sequence = msg.sequence,
            ids = msg.ids
        )

        is RemoveMsg -> adapter.onRemove(
            deviceId = msg.id
        )
    }
}
