package com.galrenex.nspanelpro.ui.viewmodel.alarm

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.galrenex.common.manager.countdown.CountdownManager

/**
 * The countdown screen's state, kept by [CountdownManager]; the hour, minute and second pickers
 * edit its total length.
 */
class CountdownViewModel(application: Application) : AndroidViewModel(application) {
    private val manager = CountdownManager.getInstance(application)

    val countdownStatusStateFlow = manager.countdownStatusStateFlow
    val remainingMillisStateFlow = manager.remainingMillisStateFlow
    val totalMillisStateFlow = manager.totalMillisStateFlow
    val ringtoneStateFlow = manager.ringtoneStateFlow

    val countdownStatus get() = manager.countdownStatus
    val remainingMillis: Long get() = manager.remainingMillis
    val totalMillis: Long get() = manager.totalMillis

    var ringtone: Int
        get() = manager.ringtone
        set(value) {
            manager.ringtone = value
        }

    /**
     * Each setter rebuilds the total from the other two getters. For example, 3,723,000 ms reads
     * as 1 h 2 min 3 s, and setting minute to 5 stores 3,903,000.
     */
    var hour: Long
        get() = totalMillis / HOUR
        set(value) = setTotal(value, minute, second)

    var minute: Long
        get() = totalMillis % HOUR / MINUTE
        set(value) = setTotal(hour, value, second)

    /**
     * Any setter drops the sub-second remainder: a total of 1,500 ms reads as 1 s and is stored
     * back as 1,000.
     */
    var second: Long
        get() = totalMillis % MINUTE / SECOND
        set(value) = setTotal(hour, minute, value)

    private fun setTotal(hour: Long, minute: Long, second: Long) {
        manager.totalMillis = hour * HOUR + minute * MINUTE + second * SECOND
    }

    fun refreshCountdownInfo() = manager.refreshCountdownInfo()
    fun createCountDownTimer() = manager.createCountDownTimer()
    fun destroyCountDownTimer() = manager.destroyCountDownTimer()
    fun startCountdown() = manager.startCountdown()
    fun pauseCountdown() = manager.pauseCountdown()
    fun stopCountdown() = manager.stopCountdown()

    private companion object {
        // MINUTE is 60,000 ms and HOUR is 3,600,000 ms.
        const val SECOND = 1000L
        const val MINUTE = 60 * SECOND
        const val HOUR = 60 * MINUTE
    }
}
