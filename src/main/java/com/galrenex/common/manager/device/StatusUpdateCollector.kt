/*
 * Unpacks a (current, previous) status pair for the listener, replacing a null current with an
 * empty map but passing previous through unchanged, possibly null.
 */
package com.galrenex.common.manager.device

import com.galrenex.common.model.IDeviceStatusUpdatedListener
import kotlinx.coroutines.flow.FlowCollector

internal class StatusUpdateCollector(
    private val listener: IDeviceStatusUpdatedListener
) : FlowCollector<Pair<Map<String, Any?>?, Map<String, Any?>?>> {
    override suspend fun emit(value: Pair<Map<String, Any?>?, Map<String, Any?>?>) {
        val (current, previous) = value
        listener.onUpdated(current ?: emptyMap<String, Any?>(), previous)
    }
}
