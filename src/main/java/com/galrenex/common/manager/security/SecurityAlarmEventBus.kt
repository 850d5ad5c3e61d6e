/*
 * Broadcasts security alarm status events to any number of collectors through one process-wide
 * shared flow that callers feed with publish.
 */
package com.galrenex.common.manager.security

import com.galrenex.common.model.BuzzerAlarmMode
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * 布撤防（安防）告警事件总线。
 */
object SecurityAlarmEventBus {
    /**
     * Without replay, a collector that subscribes after an emission never sees it; the 64-slot
     * buffer absorbs bursts while collectors lag.
     */
    private val _events = MutableSharedFlow<AlarmStatusEvent>(
        replay = 0,
        extraBufferCapacity = 64
    )
    val events: SharedFlow<AlarmStatusEvent> = _events.asSharedFlow()

    fun publish(event: AlarmStatusEvent) {
        // This never suspends. When the buffer is full, tryEmit returns false and the event is
        // silently dropped; with no collectors, the event is simply lost.
        _events.tryEmit(event)
    }

    data class AlarmStatusEvent(
        val mode: BuzzerAlarmMode,
        val securityType: Int,
        val defenceName: String,
        val deviceid: String? = null,
        val deviceName: String? = null,
        val opsTime: Long? = null
    )
}
