/*
 * Starts an IO-dispatcher coroutine that listens on the shared HA websocket event bus and logs
 * each Matter sync update event, until the returned Job is cancelled.
 */
package com.galrenex.localweb.web.modules.ha.collection

import android.util.Log
import com.galrenex.common.eventbus.HAWsEventBus
import com.galrenex.common.log.Logger
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.launch

private const val TAG = "HAModule.HAMatterSyncUpdatedCollection"

/**
 * 启动 HA 同步 Matter 实体列表更新监听
 */
fun CoroutineScope.startHAMatterSyncUpdatedCollection(): Job = launch(Dispatchers.IO) {
    try {
        // Only Matter sync update events pass the filter; collectLatest cancels unfinished
        // handling of an event once a newer one arrives.
        HAWsEventBus.events
            .filterIsInstance<HAWsEventBus.HAEvent.HAMatterSyncUpdated>()
            .collectLatest { event ->
                Logger.d(TAG, "HA 同步 Matter 实体列表更新: $event")
            }
    } catch (_: CancellationException) {
        Log.w(TAG, "关闭 HA 同步 Matter 实体列表监听")
    }
}
