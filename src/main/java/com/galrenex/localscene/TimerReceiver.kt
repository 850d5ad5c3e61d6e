package com.galrenex.localscene

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.galrenex.localscene.models.LocalSceneExecutor

/**
 * Receives the scene timers' alarms (extras relatedID and timerID) and hands them to [LocalSceneManager].
 */
class TimerReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // Any other action delivered here is ignored.
        if (intent.action == LocalSceneExecutor.TIMER_ACTION) {
            LocalSceneManager.receiveTimerBroadcast(context, intent)
        }
    }
}
