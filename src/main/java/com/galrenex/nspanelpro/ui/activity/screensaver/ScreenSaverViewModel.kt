package com.galrenex.nspanelpro.ui.activity.screensaver

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

/** The screensaver activity's fields from [ScreenSaverStateHolder]; [message] is true while there is no new message. */
class ScreenSaverViewModel(application: Application) : AndroidViewModel(application) {
    private val holder = ScreenSaverStateHolder(application, viewModelScope)

    /**
     * Each field re-emits only when its own value changes, so a tick that leaves the alarm
     * unchanged does not push it again.
     */
    val date: Flow<String> = holder.state.map { it.date }.distinctUntilChanged()
    val alarm: Flow<String> = holder.state.map { it.alarm }.distinctUntilChanged()
    val security: Flow<String> = holder.state.map { it.security }.distinctUntilChanged()
    val message: Flow<Boolean> = holder.state.map { !it.hasUnreadMessage }.distinctUntilChanged()
}
