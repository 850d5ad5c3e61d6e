/*
 * Starts a background coroutine that calls devicesNotify with the Zigbee service whenever the
 * event bus reports a device-list change.
 */
package com.galrenex.localweb.web.modules.zigbee.collection

import com.galrenex.common.eventbus.ZigbeeWsEventBus
import com.galrenex.common.log.Logger
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.localweb.web.modules.zigbee.notifier.devicesNotify
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filterIsInstance

fun CoroutineScope.startDeviceListCollection(): Job = launch(Dispatchers.IO) {
    // collectLatest cancels an unfinished devicesNotify when a newer DeviceListChanged arrives, so
    // only the last one in a quick burst is sure to finish.
    ZigbeeWsEventBus.events
        .filterIsInstance<ZigbeeWsEventBus.ZigbeeEvent.DeviceListChanged>()
        .collectLatest { ev ->
            Logger.d("ZigbeeModule", "DeviceListChanged reason=${ev.reason}")
            // The service is looked up again on each event. The event's reason is only logged and
            // is not passed on.
            val zb = ServiceManager.zigbeeService
            devicesNotify(zb)
        }
}
