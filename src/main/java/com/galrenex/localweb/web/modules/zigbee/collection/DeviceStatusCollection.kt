package com.galrenex.localweb.web.modules.zigbee.collection

import android.util.Log
import com.galrenex.common.eventbus.ZigbeeWsEventBus
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.localweb.web.modules.zigbee.notifier.deviceStatusNotify
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.launch

/**
 * Starts one collector on the IO dispatcher; the returned Job stops it. collectLatest cancels a
 * notify still running when a newer status event arrives, so only the latest event per burst is
 * sure to finish.
 */
fun CoroutineScope.startDeviceStatusCollection(): Job = launch(Dispatchers.IO) {
    ZigbeeWsEventBus.events
        .filterIsInstance<ZigbeeWsEventBus.ZigbeeEvent.DeviceStatusUpdated>()
        .collectLatest {
            Log.d("ZigbeeModule", "DeviceStatusUpdated deviceMac=${it.deviceMac}")
            deviceStatusNotify(it.deviceMac, ServiceManager.zigbeeService)
        }
}
