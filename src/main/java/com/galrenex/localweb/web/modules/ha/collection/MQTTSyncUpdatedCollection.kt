/*
 * Launches a coroutine on the IO dispatcher that collects the HA websocket event bus and, for
 * every MQTTSyncUpdated event, calls mqttDevicesNotify without a session id. The returned Job
 * stops the listener when cancelled.
 */
package com.galrenex.localweb.web.modules.ha.collection

import android.util.Log
import com.galrenex.common.eventbus.HAWsEventBus
import com.galrenex.common.log.Logger
import com.galrenex.localweb.web.modules.ha.notifier.mqttDevicesNotify
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.filterIsInstance

private const val TAG = "HAModule.MQTTSyncUpdatedCollection"

/** 子设备同步 HA 列表更新的监听 */
fun CoroutineScope.startMQTTSyncUpdatedCollection(): Job {
    return launch(Dispatchers.IO) {
        try {
            HAWsEventBus.events
                .filterIsInstance<HAWsEventBus.HAEvent.MQTTSyncUpdated>()
                .collect {
                    Logger.d(TAG, "子设备同步 HA 列表更新: $it")
                    // collect handles events one at a time, so the next event is not processed
                    // until this call returns.
                    mqttDevicesNotify()
                }
        } catch (e: CancellationException) {
            Log.w(TAG, "关闭子设备同步 HA 列表监听")
        }
    }
}
