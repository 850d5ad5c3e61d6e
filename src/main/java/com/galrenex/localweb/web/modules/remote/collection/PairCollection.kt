/*
 * Launches an IO coroutine that takes PairStateChanged events from the remote event bus, logs each
 * and forwards its pairing, startTime, countdown and reason to pairNotify.
 */
package com.galrenex.localweb.web.modules.remote.collection

import com.galrenex.common.eventbus.RemoteWsEventBus
import com.galrenex.common.eventbus.RemoteWsEventBus.RemoteEvent
import com.galrenex.common.log.Logger
import com.galrenex.localweb.web.modules.remote.notifier.pairNotify
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.launch

/**
 * 統一監聽 PairStateChanged，轉發給 pairNotify。
 */
fun CoroutineScope.startPairCollection(): Job = launch(Dispatchers.IO) {
    RemoteWsEventBus.events
        .filterIsInstance<RemoteEvent.PairStateChanged>()
        .collectLatest {
            Logger.d("RemoteModule", "PairStateChanged pairing=${it.pairing} reason=${it.reason}")
            pairNotify(it.pairing, it.startTime, it.countdown, it.reason)
        }
}
