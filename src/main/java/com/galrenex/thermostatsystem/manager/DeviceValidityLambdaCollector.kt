/*
 * Same mapping as DeviceValidityCollector: a non-null device entity emits true, null emits false.
 */
package com.galrenex.thermostatsystem.manager

import com.galrenex.common.db.entity.DeviceEntity

import kotlinx.coroutines.flow.FlowCollector

internal class DeviceValidityLambdaCollector<T>(
    private val downstream: FlowCollector<Boolean>
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        downstream.emit((value as DeviceEntity?) != null)
    }
}
