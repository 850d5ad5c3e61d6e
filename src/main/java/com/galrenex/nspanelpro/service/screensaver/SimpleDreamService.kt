/*
 * Runs an interactive, full-screen screen saver as a dream. The view is built when the window
 * attaches and is redrawn from two flows: the state holder's screen state and the do-not-disturb
 * runtime state. A receiver registered in onCreate ends the dream on the wake-up action, and
 * onDestroy removes it. SystemSettingManager.inDream is true while dreaming and false once
 * dreaming stops. At that point the coroutine scope that drives both collectors is cancelled.
 */
package com.galrenex.nspanelpro.service.screensaver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.service.dreams.DreamService
import android.util.Log
import com.galrenex.common.manager.dnd_mode.DndRuntime
import com.galrenex.common.setting_config.SystemSettingManager
import com.galrenex.nspanelpro.ui.activity.screensaver.ScreenSaverStateHolder
import com.galrenex.nspanelpro.ui.activity.screensaver.ScreenSaverView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/**
 * A {@link DreamService} that shows the screen saver view and finishes on the wake-up broadcast.
 */
class SimpleDreamService : DreamService() {
    lateinit var screenSaverView: ScreenSaverView
    private lateinit var stateHolder: ScreenSaverStateHolder
    /**
     * SupervisorJob keeps a failure in one collector from cancelling the other, and
     * Dispatchers.Main lets the collectors touch the view directly.
     */
    private val serviceScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private val exitReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            finish()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        android.util.Log.e("DreamVerify","SimpleDreamService attached")
        // Interactive mode lets the dream take touch input instead of being dismissed by it.
        isInteractive = true
        isFullscreen = true
        screenSaverView  = ScreenSaverView(this)
        setContentView(screenSaverView)

        stateHolder = ScreenSaverStateHolder(this, serviceScope)
        serviceScope.launch {
            stateHolder.state.collect { state ->
                screenSaverView.render(state)
            }
        }
        serviceScope.launch {
            // collectLatest drops any unfinished update when a newer do-not-disturb state arrives.
            DndRuntime.state.collectLatest { runtime ->
                screenSaverView.updateDndModeUI(runtime.active)
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        Log.e("SimpleDream", "onCreate")
        val filter = IntentFilter("WAKE_UP_SCREEN_BROADCAST")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From Android 13 a runtime receiver must declare whether it is exported;
            // RECEIVER_NOT_EXPORTED limits the wake-up action to broadcasts from this app.
            registerReceiver(exitReceiver, filter, RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(exitReceiver, filter)
        }
    }

    override fun onDreamingStarted() {
        super.onDreamingStarted()
        Log.d("SimpleDreamService", "onDreamingStarted")
        SystemSettingManager.inDream = true
    }

    override fun onDreamingStopped() {
        super.onDreamingStopped()
        serviceScope.cancel()
        SystemSettingManager.inDream = false
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            unregisterReceiver(exitReceiver)
        } catch (e: IllegalArgumentException) {
            // ignore if already unregistered
        }
    }
}
