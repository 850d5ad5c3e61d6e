/*
 * Launches an IO coroutine that waits for SessionAuthenticated events on the session bus and, for
 * each one, pushes the device list and then the scene list to that session.
 */
package com.galrenex.localweb.web.modules.ewelink.collection

import com.galrenex.common.log.Logger
import com.galrenex.localweb.web.SessionEventBus
import com.galrenex.localweb.web.modules.ewelink.notifier.devicesNotify
import com.galrenex.localweb.web.modules.ewelink.notifier.sceneNotify
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.launch

private const val TAG = "EwelinkModule.startEwelinkSessionAuthCollection"

fun CoroutineScope.startEwelinkSessionAuthCollection(): Job {
    return launch(Dispatchers.IO) {
        SessionEventBus.events
            .filterIsInstance<SessionEventBus.SessionAuthenticated>()
            .collect { event ->
                Logger.d(TAG, "session authenticated, pushing ewelink device/scene list to sessionId=${event.sessionId}")
                // Passing the sessionId targets only the newly authenticated session, unlike the
                // argument-less devicesNotify used for repository changes.
                devicesNotify(event.sessionId)
                sceneNotify(event.sessionId)
            }
    }
}
