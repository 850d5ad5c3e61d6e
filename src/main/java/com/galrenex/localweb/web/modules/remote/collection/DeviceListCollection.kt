/*
 * Listens to RemoteWsEventBus on the IO dispatcher. For each DeviceListChanged event, it logs the
 * reason and broadcasts the device list through devicesNotify.
 */
package com.galrenex.localweb.web.modules.remote.collection

import com.galrenex.common.eventbus.RemoteWsEventBus
import com.galrenex.common.log.Logger
import com.galrenex.localweb.web.modules.remote.notifier.devicesNotify
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.launch

/** 设备列表变化自动广播 */
fun CoroutineScope.startDeviceListCollection(): Job = launch(Dispatchers.IO) {
    // collectLatest cancels the block for an older event when a newer one arrives, so a burst of
    // changes ends in one notify for the latest.
    RemoteWsEventBus.events
        .filterIsInstance<RemoteWsEventBus.RemoteEvent.DeviceListChanged>()
        .collectLatest { event ->
            Logger.d("RemoteModule", "DeviceListChanged reason=${event.reason}")
            devicesNotify()
        }
}
