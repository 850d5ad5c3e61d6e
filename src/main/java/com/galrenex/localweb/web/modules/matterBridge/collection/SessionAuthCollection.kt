/*
 * Launches an IO coroutine that listens on SessionEventBus for SessionAuthenticated events and
 * pushes the current commission and fabric state to that one session. A new client therefore gets
 * a snapshot as soon as it authenticates.
 */
package com.galrenex.localweb.web.modules.matterBridge.collection

import com.galrenex.common.log.Logger
import com.galrenex.localweb.web.SessionEventBus
import com.galrenex.localweb.web.modules.matterBridge.notifier.commissionNotify
import com.galrenex.localweb.web.modules.matterBridge.notifier.fabricInfoNotify
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.launch

private const val TAG = "MatterBridgeModule.startSessionAuthCollection"

fun CoroutineScope.startSessionAuthCollection(): Job {
    return launch(Dispatchers.IO) {
        SessionEventBus.events
            .filterIsInstance<SessionEventBus.SessionAuthenticated>()
            .collect { event ->
                Logger.d(TAG, "session authenticated, pushing matter bridge state to sessionId=${event.sessionId}")
                // Both notifications are targeted by sessionId, so other connected sessions
                // receive nothing here.
                commissionNotify(event.sessionId)
                fabricInfoNotify(event.sessionId)
            }
    }
}
