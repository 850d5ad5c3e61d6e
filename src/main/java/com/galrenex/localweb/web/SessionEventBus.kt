/*
 * Broadcasts session-authenticated events only to current collectors, and with no replay a late
 * subscriber misses earlier events.
 */
package com.galrenex.localweb.web

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * 会话事件总线。
 */
object SessionEventBus {
    private val _events =
        MutableSharedFlow<SessionAuthenticated>(replay = 0, extraBufferCapacity = 64)
    val events: SharedFlow<SessionAuthenticated> = _events.asSharedFlow()

    fun publish(event: SessionAuthenticated) {
        // Never suspends, and the result is ignored, so an event is lost when no one is collecting
        // or the 64-slot buffer is full.
        _events.tryEmit(event)
    }

    data class SessionAuthenticated(val sessionId: String)
}
