/*
 * Starts an IO-dispatcher coroutine that listens on SessionEventBus.events, keeps only
 * SessionAuthenticated events, and passes each event's session id to devicesNotify.
 */
package com.galrenex.localweb.web.modules.remote.collection

import com.galrenex.common.log.Logger
import com.galrenex.localweb.web.SessionEventBus
import com.galrenex.localweb.web.modules.remote.notifier.devicesNotify
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.launch

/**
 * 监听 session 认证成功事件，并向该 session 推送设备信息。
 */
fun CoroutineScope.startSessionAuthCollection(): Job {
    return launch(Dispatchers.IO) {
        // Events of other types are skipped, and collection lasts until the launching scope is
        // cancelled.
        SessionEventBus.events
            .filterIsInstance<SessionEventBus.SessionAuthenticated>()
            .collect { event ->
                Logger.d("RemoteModule", "session authenticated, pushing remote state to sessionId=${event.sessionId}")
                devicesNotify(event.sessionId)
            }
    }
}
