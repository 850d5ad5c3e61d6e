/*
 * Launches an IO-dispatcher coroutine that watches the Zigbee event bus for repeater pairing state
 * changes, logs each one and sends its pairing flag, countdown and start time to the WebSocket
 * notifier. The collector runs until the receiver scope is cancelled.
 */
package com.galrenex.localweb.web.modules.zigbee.collection

import com.galrenex.common.eventbus.ZigbeeWsEventBus
import com.galrenex.common.log.Logger
import com.galrenex.localweb.web.modules.zigbee.notifier.repeaterPairNotify
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.launch

/**
 * 只允许 [ZigbeeWsEventBus.ZigbeeEvent.RepeaterPairStateChanged] 通过该 collection 触发 WebSocket 通知。
 */
fun CoroutineScope.startRepeaterPairCollection() = launch(Dispatchers.IO) {
    // filterIsInstance passes only pairing state events.
    ZigbeeWsEventBus.events
        .filterIsInstance<ZigbeeWsEventBus.ZigbeeEvent.RepeaterPairStateChanged>()
        .collectLatest { event ->
            Logger.d(
                "ZigbeeModule",
                "RepeaterPairStateChanged pairing=${event.pairing} countdown=${event.countdown}"
            )
            // With collectLatest, a newer event cancels an unfinished notify, so quick countdown
            // updates may be skipped.
            repeaterPairNotify(
                pairing = event.pairing,
                countdown = event.countdown,
                startTime = event.startTime
            )
        }
}
