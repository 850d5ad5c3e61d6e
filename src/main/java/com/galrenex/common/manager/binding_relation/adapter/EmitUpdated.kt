/*
 * Wraps a device id and its merged humiture data in an update event and emits it on the adapter's
 * shared flow.
 */
package com.galrenex.common.manager.binding_relation.adapter

import com.galrenex.common.model.SourceHumitureData

internal suspend fun emitUpdated(deviceId: String, merged: SourceHumitureData) {
    ThermostatRemoteSourceLinkageAdapter.updatedSharedFlow.emit(ThermostatRemoteSourceUpdateData(deviceId, merged))
}
