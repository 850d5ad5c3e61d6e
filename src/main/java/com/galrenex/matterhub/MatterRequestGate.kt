package com.galrenex.matterhub

import com.galrenex.common.log.Logger
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first

object MatterRequestGate {
    // 首页是否进行了 API 请求
    private val _isHomePageRequestPending = MutableStateFlow(false)

    // 更新首页请求进行状态
    fun updateHomePageRequestPending(pending: Boolean) {
        Logger.d(
            "MATTER_HUB",
            "MatterRequestGate 更新首页请求状态， 首页是否在请求：$pending"
        )
        // StateFlow drops equal values, so setting the same state twice wakes no one.
        _isHomePageRequestPending.value = pending
    }

    // 等待直到 首页的 API 请求完成，可以安全地进行 Matter 操作
    suspend fun awaitHomePageRequestFinished() {
        // 等待直到 _isHomePageRequestPending 变为 false
        _isHomePageRequestPending.first { !it }
    }
}
