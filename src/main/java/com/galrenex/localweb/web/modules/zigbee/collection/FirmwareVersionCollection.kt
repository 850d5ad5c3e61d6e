package com.galrenex.localweb.web.modules.zigbee.collection

import com.galrenex.common.eventbus.ZigbeeWsEventBus
import com.galrenex.common.log.Logger
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.localweb.web.modules.zigbee.notifier.deviceStatusNotify
import com.galrenex.localweb.web.modules.zigbee.notifier.firmwareVersionStateNotify
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.launch

/**
 * Collects firmware check results on the IO dispatcher until the returned Job is cancelled. Each
 * result is notified in turn; a newer result waits for the previous one's notifications.
 */
fun CoroutineScope.startFirmwareVersionCollection(): Job = launch(Dispatchers.IO) {
    ZigbeeWsEventBus.events
        .filterIsInstance<ZigbeeWsEventBus.ZigbeeEvent.FirmwareCheckResult>()
        .collect {
            Logger.d("ZigbeeModule", "FirmwareCheckResult serialNumber=${it.serialNumber} state=${it.checkState} latest=${it.latestVersion}")
            firmwareVersionStateNotify(
                serialNumber = it.serialNumber,
                checkState = it.checkState,
                currentVersion = it.currentVersion,
                latestVersion = it.latestVersion,
                reason = it.reason
            )
            // Runs after the firmware state notice and passes the serial number where a device MAC
            // is expected, so both notices go out for the same device, firmware first.
            deviceStatusNotify(it.serialNumber, ServiceManager.zigbeeService)
        }
}
