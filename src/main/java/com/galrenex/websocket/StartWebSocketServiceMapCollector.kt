package com.galrenex.websocket

import com.galrenex.common.repository.UserRepository
import kotlinx.coroutines.flow.FlowCollector

/** Maps each user info to whether an API key is present. */
class StartWebSocketServiceMapCollector<T>(private val collector: FlowCollector<Boolean>) :
    FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Unchecked cast: a value that is not UserInfo throws ClassCastException here.
        val userInfo = value as UserRepository.UserInfo
        // A blank or whitespace-only apikey counts as logged out.
        val toEmit: Boolean = !userInfo.apikey.isBlank()
        collector.emit(toEmit)
    }
}
