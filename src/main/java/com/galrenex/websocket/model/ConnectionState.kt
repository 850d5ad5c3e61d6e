/*
 * Models the websocket lifecycle as a closed set of states. Singleton objects stand for states
 * with no data. Reconnecting carries its attempt count, and Disconnected carries an optional cause
 * and code.
 */
package com.galrenex.websocket.model

/**
 * WebSocket连接状态密封类，定义连接过程中的各个状态
 */
sealed class ConnectionState {
    /**
     * 正在连接状态
     */
    object Connecting : ConnectionState()

    /**
     * 已连接状态
     */
    object Connected : ConnectionState()

    /**
     * 正在重连状态
     * @param attempt 当前重试次数
     */
    data class Reconnecting(val attempt: Int) : ConnectionState()

    object NeedRegister : ConnectionState()

    /**
     * 已断开状态
     * @param cause 断开原因
     * @param code 错误码
     */
    data class Disconnected(
        val cause: Throwable? = null,
        val code: Int = 0
    ) : ConnectionState()

    /**
     * This when is exhaustive over the sealed subclasses, so a new state needs a branch here. A
     * Disconnected with no cause message shows 未知.
     */
    override fun toString(): String = when (this) {
        is Connected -> "已连接"
        is Connecting -> "连接中"
        is NeedRegister -> "发送register命令中"
        is Disconnected -> "已断开 [代码:${code}, 原因:${cause?.message ?: "未知"}]"
        is Reconnecting -> "重连中 (第${attempt}次尝试)"
    }
}
