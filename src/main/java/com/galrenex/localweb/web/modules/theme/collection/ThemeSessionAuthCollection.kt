/*
 * Launches an IO coroutine that listens on the session event bus and, for each
 * SessionAuthenticated event, calls themeNotify with that session's id.
 */
package com.galrenex.localweb.web.modules.theme.collection

import com.galrenex.common.log.Logger
import com.galrenex.localweb.web.SessionEventBus
import com.galrenex.localweb.web.modules.theme.notifier.themeNotify
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.filterIsInstance

private const val TAG = "ThemeModule.startThemeSessionAuthCollection"

/**
 * 会话认证成功后，向该认证通过的 session 补发主题。
 *
 * @receiver 运行监听的 [CoroutineScope]
 * @return 监听所在的 [Job]
 */
fun CoroutineScope.startThemeSessionAuthCollection(): Job = this.launch(Dispatchers.IO) {
    SessionEventBus.events
        .filterIsInstance<SessionEventBus.SessionAuthenticated>()
        .collect { session ->
            Logger.d(TAG, "session authenticated, pushing theme to sessionId=${session.sessionId}")
            // Runs once per authentication event, so a duplicate event for the same sessionId
            // triggers a second notify.
            themeNotify(session.sessionId)
        }
}
