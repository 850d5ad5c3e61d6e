/*
 * Launches a coroutine on the IO dispatcher that listens to the shared Zigbee websocket event bus.
 * It keeps only over-the-air upgrade progress and result events, logs each one and passes its
 * fields to upgradeNotify. The returned Job is the handle for stopping it, and cancelling the
 * calling scope also ends it.
 */
package com.galrenex.localweb.web.modules.zigbee.collection

import android.util.Log
import com.galrenex.common.eventbus.ZigbeeWsEventBus
import com.galrenex.localweb.web.modules.zigbee.notifier.upgradeNotify
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.launch

fun CoroutineScope.startOtaCollection(): Job {
    return launch(Dispatchers.IO) {
        // Filtering by type does not narrow the element type, so the when below still needs an
        // else branch. collectLatest cancels the handling of an event that is still suspended when
        // a newer one arrives.
        ZigbeeWsEventBus.events
            .filter { it is ZigbeeWsEventBus.ZigbeeEvent.OtaProgress || it is ZigbeeWsEventBus.ZigbeeEvent.OtaResult }
            .collectLatest { event ->
                when (event) {
                    is ZigbeeWsEventBus.ZigbeeEvent.OtaProgress -> {
                        Log.d(
                            "ZigbeeModule",
                            "OtaProgress serialNumber=${event.serialNumber} state=${event.upgradeState} pct=${event.otaPercentage}"
                        )

                        upgradeNotify(
                            serialNumber = event.serialNumber,
                            upgradeState = event.upgradeState,
                            currentVersion = event.currentVersion,
                            latestVersion = event.latestVersion,
                            otaPercentage = event.otaPercentage,
                            otaRemaining = event.otaRemaining
                        )
                    }

                    is ZigbeeWsEventBus.ZigbeeEvent.OtaResult -> {
                        Log.d(
                            "ZigbeeModule",
                            "OtaResult serialNumber=${event.serialNumber} state=${event.upgradeState} reason=${event.reason}"
                        )

                        // Results carry no version or progress fields, so upgradeNotify's default
                        // values apply for those parameters.
                        upgradeNotify(
                            serialNumber = event.serialNumber,
                            upgradeState = event.upgradeState,
                            reason = event.reason
                        )
                    }

                    else -> Unit
                }
            }
    }
}
