package com.galrenex.localweb.web.modules.zigbee.collection

import android.util.Log
import com.galrenex.common.eventbus.ZigbeeWsEventBus
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.localweb.web.modules.zigbee.notifier.deviceStatusNotify
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.launch

/**
 * Starts one collector on the IO dispatcher; the returned Job stops it. Each status event is
 * notified in turn; a newer event waits for the running notify.
 */
fun CoroutineScope.startDeviceStatusCollection(): Job = launch(Dispatchers.IO) {
    ZigbeeWsEventBus.events
        .filterIsInstance<ZigbeeWsEventBus.ZigbeeEvent.DeviceStatusUpdated>()
        .collect {
            Log.d("ZigbeeModule", "DeviceStatusUpdated deviceMac=${it.deviceMac}")
            deviceStatusNotify(it.deviceMac, ServiceManager.zigbeeService)
        }
}
