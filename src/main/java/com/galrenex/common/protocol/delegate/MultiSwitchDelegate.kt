/*
 * Keeps a per-outlet cache of switch states for a multi-outlet device and builds command payloads
 * from it. getSwitchFlow merges updates of the "switches" status property into the cache and emits
 * snapshots. The param builders read the same cache, so toggles reflect the latest collected
 * state. Payloads have the shape {"switches": [{outlet, switch}, ...]}.
 */
package com.galrenex.common.protocol.delegate

import android.util.Log
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.protocol.functions.MultiSwitchFunction
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class MultiSwitchDelegate(val size : Int) : MultiSwitchFunction {
    /**
     * The cache is seeded by outlet index, so size 3 gives outlets 0, 1 and 2, all "off". Incoming
     * channels only replace entries whose outlet already exists, so the list keeps exactly size
     * entries.
     */
    internal var currentSwitchStates: MutableList<MultiSwitchFunction.SwitchChannel>? =
        (0 until size).map { index ->
            MultiSwitchFunction.SwitchChannel(outlet = index, switch = "off")
        }.toMutableList()

    companion object {
        const val TAG = "DefaultMultiSwitchDelegate"
        const val KEY = "switches"
    }

    override fun getSwitchFlow(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String,
    ): Flow<List<MultiSwitchFunction.SwitchChannel>>? {
        // LAN and cloud online states read from separate status sources; any other state returns
        // null, so the caller gets no flow at all.
        val updateFlow = when (onlineStatus) {
            DeviceStatusManager.OnlineStatus.LanOnline -> DeviceStatusManager.observeLanStatusProperty(
                thingID,
                KEY
            )
            DeviceStatusManager.OnlineStatus.Online -> DeviceStatusManager.observeStatusProperty(
                thingID,
                KEY
            )
            else -> {
                return null
            }
        }
        return object : Flow<List<MultiSwitchFunction.SwitchChannel>> {
            override suspend fun collect(collector: FlowCollector<List<MultiSwitchFunction.SwitchChannel>>) {
                // Each collection subscribes anew; every update is merged into the shared cache,
                // and a copied snapshot is emitted.
                updateFlow.collect { rawList ->
                    if (rawList is List<*>) {
                        // Entries that are not maps are dropped; fromMap decides how each
                        // remaining map becomes a channel.
                        val switchList = rawList.mapNotNull { item ->
                            if (item is Map<*, *>) {
                                MultiSwitchFunction.SwitchChannel.fromMap(item)
                            } else {
                                null
                            }
                        }
                        // Only the first size parsed channels are considered. A channel whose
                        // outlet is not in the cache is ignored, e.g. outlet 5 on a 3-outlet
                        // device.
                        switchList.take(size).forEach { channel ->
                            val index =
                                currentSwitchStates?.indexOfFirst { it.outlet == channel.outlet }
                            if (index != null && index >= 0) {
                                currentSwitchStates?.set(index, channel)//update last state
                            }
                        }
                        Log.d(TAG, "currentSwitchStates: $currentSwitchStates")
                        collector.emit(currentSwitchStates?.toList() ?: emptyList())
                    } else {
                        // A payload that is not a list changes nothing, and the unchanged cache is
                        // emitted again.
                        Log.d(TAG, "currentSwitchStates (filled off): $currentSwitchStates")
                        collector.emit(currentSwitchStates?.toList() ?: emptyList())
                    }
                }
            }
        }
    }

    override fun getToggleParams(thingID: String): Map<String, Any> {
        // Whole-device toggle: if any outlet is on, all go off, otherwise all go on; e.g.
        // on/off/off becomes off/off/off.
        val newState = if (currentSwitchStates?.any { it.switch == "on" } == true) {
            "off"
        } else {
            "on"
        }
        val params = currentSwitchStates?.map { channel ->
            MultiSwitchFunction.SwitchChannel.toMap(channel.outlet, newState)
        }
        return if (params != null) {
            mapOf(KEY to params)
        } else {
            emptyMap()
        }
    }

    override fun getTurnOnOffParams(
        thingID: String,
        turnOn: Boolean
    ): Map<String, Any> {
        val newState = if (turnOn) {
            "on"
        } else {
            "off"
        }

        val params = currentSwitchStates?.map { channel ->
            MultiSwitchFunction.SwitchChannel.toMap(channel.outlet, newState)
        }

        return if (params != null) {
            mapOf(KEY to params)
        } else {
            emptyMap()
        }
    }

    override fun getSwitchCount(thingID: String?): Int {
        return size
    }

    override fun getChannelToggleParams(
        thingID: String,
        outlet: Int
    ): Map<String, Any> {
        val channel = currentSwitchStates?.firstOrNull { it.outlet == outlet }
        // An outlet missing from the cache counts as off, so toggling it requests "on", yet the
        // payload below lists only cached outlets.
        val newState = if (channel?.switch == "on") {
            "off"
        } else {
            "on"
        }

        // The other outlets are resent with their cached state, so the payload covers every cached
        // outlet.
        val params = currentSwitchStates?.map { ch ->
            if (ch.outlet == outlet) {
                MultiSwitchFunction.SwitchChannel.toMap(ch.outlet, newState)
            } else {
                MultiSwitchFunction.SwitchChannel.toMap(ch.outlet,ch.switch)
            }
        }
        return if (params != null) {
            mapOf(KEY to params)
        } else {
            emptyMap()
        }
    }

    override fun getChannelTurnOnOffParams(
        thingID: String,
        outlet: Int,
        turnOn: Boolean
    ): Map<String, Any> {
        val newState = if (turnOn) {
            "on"
        } else {
            "off"
        }

        // Unlike the other builders, this ignores the cache and sends only the one requested
        // outlet.
        val params = listOf(
            mapOf("outlet" to outlet, "switch" to newState)
        )
        return mapOf(KEY to params)
    }

    fun getCurrentSwitchStatus(
    ):List<MultiSwitchFunction.SwitchChannel>?{
        return currentSwitchStates
    }

}
