/*
 * Starts a coroutine on the IO dispatcher that reads the remote event bus, keeps only
 * DeviceInfoUpdated events, logs each and passes its deviceMac to deviceStatusNotify.
 */
package com.galrenex.localweb.web.modules.remote.collection

import com.galrenex.common.eventbus.RemoteWsEventBus
import com.galrenex.common.eventbus.RemoteWsEventBus.RemoteEvent
import com.galrenex.common.log.Logger
import com.galrenex.localweb.web.modules.remote.notifier.deviceStatusNotify
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.launch

/**
 * Collection runs until the returned Job or the calling scope is cancelled, and each call launches
 * its own collector.
 */
fun CoroutineScope.startDeviceStatusCollection(): Job = launch(Dispatchers.IO) {
    RemoteWsEventBus.events
        .filterIsInstance<RemoteEvent.DeviceInfoUpdated>()
        .collect {
            Logger.d("RemoteModule", "DeviceInfoUpdated deviceMac=${it.deviceMac}")
            // Each DeviceInfoUpdated is notified in turn; a newer event waits for this call.
            deviceStatusNotify(it.deviceMac)
        }
}
