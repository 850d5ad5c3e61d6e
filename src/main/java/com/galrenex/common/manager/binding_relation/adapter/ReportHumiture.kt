/*
 * Forwards a source's humiture data for the target device to reportSourceHumitureData without
 * adding any logic. It runs as the second coroutine launched by handleHumitureUpdated.
 */
package com.galrenex.common.manager.binding_relation.adapter

import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.model.SourceHumitureData

internal suspend fun reportHumiture(targetDevice: DeviceEntity, sourceHumitureData: SourceHumitureData) {
    ThermostatRemoteSourceLinkageAdapter.reportSourceHumitureData(targetDevice, sourceHumitureData)
}
