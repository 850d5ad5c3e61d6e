/*
 * Keeps the compiled class name ThermostatRoomDataSourceFactoryKt for these top-level helpers,
 * which derive a device's protocol object from its stored record.
 */
@file:JvmName("ThermostatRoomDataSourceFactoryKt")

package com.galrenex.thermostatsystem.datasource

import com.galrenex.common.protocol.uiids.BaseProtocol
import com.galrenex.common.repository.DeviceRepository
import com.galrenex.common.setting_config.UIIDCommonConfig
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

/**
 * Observes the device's UIID and creates the matching protocol whenever it changes.
 */
internal fun DeviceRepository.observeProtocol(deviceId: String): kotlinx.coroutines.flow.Flow<BaseProtocol?> {
    // distinctUntilChanged rebuilds a protocol only when the UIID changes. A missing device or
    // UIID gives null.
    return getDeviceFlowById(deviceId)
        .map { it?.uiId }
        .distinctUntilChanged()
        .map { uiId ->
            uiId?.let { UIIDCommonConfig.createProtocol(it) }
        }
}
