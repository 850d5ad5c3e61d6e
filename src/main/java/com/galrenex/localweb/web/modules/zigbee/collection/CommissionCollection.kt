/*
 * Starts a background coroutine that passes every commission-state change on the Zigbee event bus
 * to commissionNotify.
 */
package com.galrenex.localweb.web.modules.zigbee.collection

import com.galrenex.common.eventbus.ZigbeeWsEventBus
import com.galrenex.common.log.Logger
import com.galrenex.localweb.web.modules.zigbee.notifier.commissionNotify
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filterIsInstance

/**
 * Returns the Job so the caller can cancel the collection. It runs on Dispatchers.IO and stops
 * when the receiver scope is cancelled.
 */
fun CoroutineScope.startCommissionCollection(): Job = launch(Dispatchers.IO) {
    // filterIsInstance drops other event types. collectLatest cancels a commissionNotify call that
    // is still running when a newer state arrives.
    ZigbeeWsEventBus.events
        .filterIsInstance<ZigbeeWsEventBus.ZigbeeEvent.CommissionStateChanged>()
        .collectLatest { ev ->
            Logger.d("ZigbeeModule", "CommissionStateChanged event=$ev")
            commissionNotify(
                ev.commissioning,
                ev.startTime,
                ev.countdown,
            )
        }
}
