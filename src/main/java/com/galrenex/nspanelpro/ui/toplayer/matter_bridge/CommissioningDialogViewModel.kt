/*
 * Tracks the seconds left in a commissioning window. startCountdown reads the window's start time
 * and length from the bridge service on an IO coroutine and stores the remaining seconds. It then
 * starts a one-second main-thread timer that lowers the value to zero. The UI observes
 * remainingTimeStateFlow, and both stopCountdown and each new startCountdown cancel the shared
 * timer first.
 */
package com.galrenex.nspanelpro.ui.toplayer.matter_bridge

import android.app.Application
import android.os.CountDownTimer
import androidx.lifecycle.AndroidViewModel
import com.galrenex.common.log.Logger
import com.galrenex.common.service_manager.ServiceHub
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class CommissioningDialogViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Holds 900 seconds (15 minutes) only until startCountdown overwrites it; after a failed fetch
     * it keeps its last value.
     */
    private val _remainingTime = MutableStateFlow(15 * 60)
    val remainingTimeStateFlow: StateFlow<Int> = _remainingTime.asStateFlow()

    private var timer: CountDownTimer? = null

    fun startCountdown() {
        timer?.cancel()
        timer = null

        CoroutineScope(Dispatchers.IO).launch {
            try {
                val serviceHub = ServiceHub.getInstance(getApplication())
                val matterBridgeService = checkNotNull(serviceHub.getMatterBridgeService()) { "matterBridgeService 为 null" }
                val info = matterBridgeService.getCommissionInfo()
                val startTime = info.startTime
                val countdown = info.countdown
                // Deadline minus now: with countdown 900 and startTime 60 s ago, (startTime +
                // 900000 - now) / 1000 gives 840; a missing field gives 0.
                _remainingTime.value = if (startTime != null && countdown != null) {
                    ((startTime + countdown * 1000 - System.currentTimeMillis()) / 1000).toInt()
                } else {
                    0
                }

                // A window that has already passed stops here, leaving zero or a negative value
                // and no timer.
                if (_remainingTime.value <= 0) {
                    return@launch
                }

                // CountDownTimer delivers its ticks on the Looper of the thread that creates it,
                // so it is built on Main rather than on the IO thread.
                withContext(Dispatchers.Main) {
                    timer = object : CountDownTimer((_remainingTime.value * 1000).toLong(), 1000) {
                        override fun onTick(millisUntilFinished: Long) {
                            // Integer division rounds down, so 839999 ms left shows as 839.
                            _remainingTime.value = (millisUntilFinished / 1000).toInt()
                        }

                        override fun onFinish() {
                            _remainingTime.value = 0
                            timer = null
                        }
                    }.start()
                }
            } catch (ex: Exception) {
                Logger.e(TAG, "获取配对状态失败: $ex")
            }
        }
    }

    fun stopCountdown() {
        timer?.cancel()
        timer = null
    }

    companion object {
        private const val TAG = "CommissioningDialogViewModel"
    }
}
