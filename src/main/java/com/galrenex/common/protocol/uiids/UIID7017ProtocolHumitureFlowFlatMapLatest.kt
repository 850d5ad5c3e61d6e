/*
 * Each call takes a device online status and forwards the protocol's current-temperature flow for
 * this thing ID, mapped to Humiture values. The call suspends until that inner flow completes.
 */
package com.galrenex.common.protocol.uiids

import android.util.Log
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.model.Humiture
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

/**
 * 切换上下游以及子协程
 * 每当设备在离线状态改变时，上游都会切换，同时取消子协程
 */
internal class UIID7017ProtocolHumitureFlowFlatMapLatest(
    private val protocol: UIID7017Protocol,
    private val thingID :String
): suspend (FlowCollector<Humiture?>,Any?) -> Unit {
    override suspend fun invoke(collector: FlowCollector<Humiture?>, value: Any?) {
        // The cast throws if the value is null or is not an OnlineStatus.
        val onlineStatus = value as DeviceStatusManager.OnlineStatus
        Log.d("UIID1770Protocol", "设备7017在线状态 $onlineStatus")
        // When the protocol returns no flow, a single-null flow is used instead, so the collector
        // still gets one Humiture showing "--".
        collector.emitAll(
            UIID7017ProtocolHumitureFlowMap(
                protocol.getCurrentTemperature(onlineStatus,thingID) ?: flowOf(null),
                protocol
            )
        )
    }
}
