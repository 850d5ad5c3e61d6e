/*
 * Keeps a process-wide list of offline thermostat devices, published as a read-only StateFlow;
 * each mutator is synchronized and swaps in a whole new list, so collectors see consistent
 * snapshots.
 */
package com.galrenex.common.service_manager

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

object ThermostatOfflineDeviceRegistry {
    private val _devices = MutableStateFlow<List<ThermostatOfflineDevice>>(emptyList())
    val devices: StateFlow<List<ThermostatOfflineDevice>> = _devices.asStateFlow()

    @Synchronized
    fun markOffline(device: ThermostatOfflineDevice) {
        // Drops any entry with the same id first, so marking a device again replaces it, then
        // sorts by offlineAt ascending.
        _devices.value = (_devices.value.filterNot { it.deviceId == device.deviceId } + device)
            .sortedBy { it.offlineAt }
    }

    @Synchronized
    fun markOnline(deviceId: String) {
        // An unknown id yields an equal list, which StateFlow does not emit again.
        _devices.value = _devices.value.filterNot { it.deviceId == deviceId }
    }

    @Synchronized
    fun clear() {
        _devices.value = emptyList()
    }
}
