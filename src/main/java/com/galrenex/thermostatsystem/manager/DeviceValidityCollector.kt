/*
 * Converts each incoming device entity into a presence flag for the downstream collector.
 */
package com.galrenex.thermostatsystem.manager

import com.galrenex.common.db.entity.DeviceEntity

import kotlinx.coroutines.flow.FlowCollector

internal class DeviceValidityCollector<T>(
    private val downstream: FlowCollector<Boolean>
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // A null value emits false; a non-null value that is not a DeviceEntity throws
        // ClassCastException.
        downstream.emit((value as DeviceEntity?) != null)
    }
}
