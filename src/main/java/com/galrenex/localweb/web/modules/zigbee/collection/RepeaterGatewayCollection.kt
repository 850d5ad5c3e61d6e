/*
 * Launches a coroutine on the IO dispatcher that listens to the Zigbee event bus, keeps only
 * repeater gateway change events, logs each one and passes its paired flag, PAN ID and channel to
 * the WebSocket notifier. The job is a child of the receiver scope and stops when that scope is
 * cancelled.
 */
package com.galrenex.localweb.web.modules.zigbee.collection

import com.galrenex.common.eventbus.ZigbeeWsEventBus
import com.galrenex.common.log.Logger
import com.galrenex.localweb.web.modules.zigbee.notifier.repeaterGatewayNotify
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.launch

/**
 * 只允许 [ZigbeeWsEventBus.ZigbeeEvent.RepeaterGatewayChanged] 通过该 collection 触发 WebSocket 通知。
 */
fun CoroutineScope.startRepeaterGatewayCollection() = launch(Dispatchers.IO) {
    // Events of every other type are dropped by filterIsInstance.
    ZigbeeWsEventBus.events
        .filterIsInstance<ZigbeeWsEventBus.ZigbeeEvent.RepeaterGatewayChanged>()
        .collectLatest { event ->
            Logger.d(
                "ZigbeeModule",
                "RepeaterGatewayChanged hasPairedGateway=${event.hasPairedGateway}"
            )
            // collectLatest cancels this block when a newer event arrives, so if notifying
            // suspends, only the latest gateway state is sure to be sent.
            repeaterGatewayNotify(
                hasPairedGateway = event.hasPairedGateway,
                panID = event.panID,
                channel = event.channel
            )
        }
}
