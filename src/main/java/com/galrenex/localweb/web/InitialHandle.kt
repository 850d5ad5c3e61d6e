/*
 * Sends a fixed sequence of notifications to one session after it connects. First comes exactly
 * one gateway state, initialized or not initialized, chosen by UserStoreManager.isInitialize().
 * Then come timezone info and gateway info. Each notify call is awaited in turn, so they run in
 * this order.
 */
package com.galrenex.localweb.web

import com.galrenex.common.log.Logger
import com.galrenex.localweb.user.UserStoreManager
import com.galrenex.localweb.web.modules.sys.notifier.gatewayInitializedNotify
import com.galrenex.localweb.web.modules.sys.notifier.gatewayNotInitNotify
import com.galrenex.localweb.web.modules.sys.notifier.infoNotify
import com.galrenex.localweb.web.modules.sys.notifier.timezoneInfoNotify

/**
 * 连接初始化信息发送：
 * - 发送网关初始化状态
 * - 发送时区信息
 * - 发送网关信息
 */
object InitialHandle {

    /**
     * 发送连接初始化信息到指定 session。
     */
    suspend fun sendInitialMessages(sessionId: String) {
        Logger.d("LocalWebModule", "sendInitialMessages > sessionId=$sessionId")

        // 发送网关初始化状态
        if (UserStoreManager.isInitialize()) {
            gatewayInitializedNotify(sessionId)
        } else {
            gatewayNotInitNotify(sessionId)
        }

        // 发送时区信息
        timezoneInfoNotify(sessionId)

        // 发送网关信息
        infoNotify(sessionId)
    }
}
