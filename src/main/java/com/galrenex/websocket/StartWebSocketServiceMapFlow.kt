package com.galrenex.websocket

import com.galrenex.common.repository.UserRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Emits whether the user is logged in, derived from the upstream user info.
 */
class StartWebSocketServiceMapFlow(
    private val upstream: Flow<UserRepository.UserInfo>
) : Flow<Boolean> {

    /**
     * Nothing is collected until upstream is collected; each user info yields exactly one Boolean.
     */
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(StartWebSocketServiceMapCollector(collector))
    }
}
