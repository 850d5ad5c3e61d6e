/*
 * Starts a collector that pushes the current system state to each session once it passes local web
 * authentication, and only to that session. It runs on the IO dispatcher until the returned Job or
 * its scope is cancelled.
 */
package com.galrenex.localweb.web.modules.sys.collection

import com.galrenex.common.log.Logger
import com.galrenex.localweb.web.SessionEventBus
import com.galrenex.localweb.web.modules.sys.notifier.customDomainNotify
import com.galrenex.localweb.web.modules.sys.notifier.humitureSourceNotify
import com.galrenex.localweb.web.modules.sys.notifier.infoNotify
import com.galrenex.localweb.web.modules.sys.notifier.locationNotify
import com.galrenex.localweb.web.modules.sys.notifier.relayInfoNotify
import com.galrenex.localweb.web.modules.sys.notifier.ringtoneInfoNotify
import com.galrenex.localweb.web.modules.sys.notifier.screenInfoNotify
import com.galrenex.localweb.web.modules.sys.notifier.screenSaverInfoNotify
import com.galrenex.localweb.web.modules.sys.notifier.switchesOutletNameNotify
import com.galrenex.localweb.web.modules.sys.notifier.wallpaperInfoNotify
import com.galrenex.localweb.web.modules.sys.notifier.weatherInfoNotify
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.launch

private const val TAG = "SysModule.startSessionAuthCollection"

/** 本地网页鉴权后向该 session 推送系统状态 */
fun CoroutineScope.startSessionAuthCollection(): Job {
    return launch(Dispatchers.IO) {
        // Only SessionAuthenticated events are kept; other session events pass by untouched.
        SessionEventBus.events
            .filterIsInstance<SessionEventBus.SessionAuthenticated>()
            .collect { event ->
                Logger.d(TAG, "session authenticated, pushing sys state to sessionId=${event.sessionId}")
                // The notifiers run one after another in the listed order for the same session id.
                // The next event is handled only after all of them return.
                val sessionId = event.sessionId
                // The alarm security codes in infoNotify reach a session only once it is authenticated.
                infoNotify(sessionId)
                relayInfoNotify(sessionId)
                screenInfoNotify(sessionId)
                wallpaperInfoNotify(sessionId)
                ringtoneInfoNotify(sessionId)
                screenSaverInfoNotify(sessionId)
                humitureSourceNotify(sessionId)
                locationNotify(sessionId)
                weatherInfoNotify(sessionId)
                switchesOutletNameNotify(sessionId)
                customDomainNotify(sessionId)
            }
    }
}
