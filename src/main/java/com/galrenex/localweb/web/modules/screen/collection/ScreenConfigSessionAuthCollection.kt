/*
 * Pushes the current screen config to each web session once it authenticates. The work runs in a
 * coroutine on the IO dispatcher, and the caller stops it by cancelling the returned Job.
 */
package com.galrenex.localweb.web.modules.screen.collection

import com.galrenex.common.log.Logger
import com.galrenex.localweb.web.SessionEventBus
import com.galrenex.localweb.web.modules.screen.notifier.screenConfigNotify

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.launch

/**
 * Web 会话完成认证后推送当前屏幕配置。
 *
 * @see TAG 用于模块日志上下文标识。
 * @see CoroutineScope.startScreenConfigSessionAuthCollection 在 IO 调度器中监听会话认证事件，联动
 * [com.galrenex.localweb.web.modules.screen.notifier.screenConfigNotify]。
 */
private const val TAG = "ScreenModule.startScreenConfigSessionAuthCollection"

/**
 * 监听 Web 会话完成认证事件并联动屏幕配置推送。
 *
 * 仅处理 [SessionEventBus.SessionAuthenticated]；收到后将当前 sessionId 作为下发目标。
 *
 * @return 处理协程 Job。
 */
fun CoroutineScope.startScreenConfigSessionAuthCollection(): Job =
    launch(Dispatchers.IO) {
        // Collection suspends here until the Job is cancelled or the event flow completes, and the
        // filter drops every other event type.
        SessionEventBus.events
            .filterIsInstance<SessionEventBus.SessionAuthenticated>()
            .collect { event ->
                Logger.d(TAG, "session authenticated, pushing screen config to sessionId=${event.sessionId}")
                // Only the session that just authenticated receives the push, not every connected
                // client.
                screenConfigNotify(event.sessionId)
            }
    }
