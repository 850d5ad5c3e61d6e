/*
 * Carries cross-machine remote events, such as device list changes, device info updates and
 * pairing state, from publish to every current collector of events through one shared flow.
 */
package com.galrenex.common.eventbus

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * Remote 跨机 WebSocket 事件总线
 */
object RemoteWsEventBus {

    sealed class RemoteEvent {
        /** 跨机设备列表增删变化 */
        data class DeviceListChanged(val reason: String = "") : RemoteEvent()

        /** 某个设备信息更新 */
        data class DeviceInfoUpdated(val deviceMac: String) : RemoteEvent()

        /** 配对状态变化 */
        data class PairStateChanged(
            val pairing: Boolean,
            val startTime: Long? = null,
            val countdown: Int? = null,
            val reason: String? = null,
        ) : RemoteEvent()
    }

    /**
     * There is no replay, so events published while no one collects are gone; once 64 events wait
     * on a slow collector, tryEmit returns false and publish drops the event.
     */
    private val _events = MutableSharedFlow<RemoteEvent>(extraBufferCapacity = 64)
    val events: SharedFlow<RemoteEvent> = _events.asSharedFlow()

    fun publish(event: RemoteEvent) {
        _events.tryEmit(event)
    }
}
