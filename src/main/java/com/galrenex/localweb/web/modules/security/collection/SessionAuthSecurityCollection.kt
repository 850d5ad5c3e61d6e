/*
 * Launches one IO coroutine in the caller's scope that, for every newly authenticated session,
 * sends that session the current settings and type and, if an alarm is active, the last alarm
 * event; cancelling the returned Job stops it.
 */
package com.galrenex.localweb.web.modules.security.collection

import android.content.Context
import com.galrenex.common.log.Logger
import com.galrenex.common.manager.security.SecurityManager
import com.galrenex.localweb.web.SessionEventBus
import com.galrenex.localweb.web.modules.security.notifier.securityAlarmNotify
import com.galrenex.localweb.web.modules.security.notifier.securitySettingNotify
import com.galrenex.localweb.web.modules.security.notifier.securityTypeNotify
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.launch

/**
 * Observes [SessionEventBus] for [SessionEventBus.SessionAuthenticated] events.
 * When a client authenticates, pushes the current security state to that specific session.
 */
fun CoroutineScope.startSessionAuthSecurityCollection(context: Context) = launch(Dispatchers.IO) {
    // Other event types on the bus are skipped, and events are handled one at a time, so a slow
    // push delays the next session's state.
    SessionEventBus.events
        .filterIsInstance<SessionEventBus.SessionAuthenticated>()
        .collect { event ->
            Logger.d("SecurityModule", "session authenticated, pushing security state to sessionId=${event.sessionId}")
            // Settings and type go to that session id every time, before the alarm check.
            securitySettingNotify(event.sessionId)
            securityTypeNotify(event.sessionId)

            // The manager is looked up on each event, so alarm state is read as of that session's
            // authentication, not as of launch.
            val mgr = SecurityManager.getInstance(context)
            // An alarm is sent only when alarming and a last event exists; alarming with a null
            // last event sends nothing.
            if (mgr.isAlarming) {
                mgr.lastAlarmEvent?.let { alarmEvent ->
                    securityAlarmNotify(alarmEvent, event.sessionId)
                }
            }
        }
}
