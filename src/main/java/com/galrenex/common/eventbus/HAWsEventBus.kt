/*
 * Broadcasts Home Assistant sync results and LAN scan findings: publish pushes a HAEvent into one
 * shared flow, and each collector of events gets only what is published after it starts
 * collecting.
 */
package com.galrenex.common.eventbus

import com.galrenex.common.model.HAServiceInfo
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * Home Assistant WebSocket 事件总线
 */
object HAWsEventBus {

    sealed class HAEvent {
        data class HAMatterSyncUpdated(
            val updatedEntityIdList: List<String> = emptyList()
        ) : HAEvent()

        data class MQTTSyncUpdated(
            val updatedSerialNumberList: List<String> = emptyList()
        ) : HAEvent()

        data class LanHAScan(
            val hAList: List<HAServiceInfo>
        ) : HAEvent()
    }

    private val _events = MutableSharedFlow<HAEvent>(extraBufferCapacity = 64)
    val events: SharedFlow<HAEvent> = _events.asSharedFlow()

    fun publish(event: HAEvent) {
        // tryEmit never suspends, and its result is ignored, so an event is lost when 64 events
        // are already waiting on a slow collector.
        _events.tryEmit(event)
    }
}
