/*
 * Starts an IO-dispatcher coroutine that takes LAN HA scan events from the shared websocket event
 * bus, logs each one and passes its HA list to lanScanNotify, until the returned Job is cancelled.
 */
package com.galrenex.localweb.web.modules.ha.collection

import android.util.Log
import com.galrenex.common.eventbus.HAWsEventBus
import com.galrenex.common.log.Logger
import com.galrenex.localweb.web.modules.ha.notifier.lanScanNotify
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.launch

private const val TAG = "HAModule.startLanHACollection"

/**
 * 启动局域网扫描 HA 事件监听
 */
fun CoroutineScope.startLanHACollection(): Job = launch(Dispatchers.IO) {
    try {
        HAWsEventBus.events
            .filterIsInstance<HAWsEventBus.HAEvent.LanHAScan>()
            .collectLatest { event ->

                Logger.d(TAG, "局域网扫描 HA 事件通知: $event")
                // Under collectLatest, a newer scan event cancels this call if it is still
                // suspended.
                lanScanNotify(event.hAList)
            }
    } catch (_: CancellationException) {
        // Cancelling the Job ends collection here with a warning log.
        Log.w(TAG, "关闭局域网扫描 HA 事件监听")
    }
}
