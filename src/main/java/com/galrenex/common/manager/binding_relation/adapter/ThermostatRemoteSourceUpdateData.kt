/*
 * Pairs a source device id with its latest merged humiture data.
 */
package com.galrenex.common.manager.binding_relation.adapter

import com.galrenex.common.model.SourceHumitureData

data class ThermostatRemoteSourceUpdateData(
    val deviceId: String,
    val sourceHumitureData: SourceHumitureData
)
