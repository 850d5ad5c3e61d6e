/*
 * Tracks Zigbee sub-device pairing with a pairing flag and a seconds countdown, both exposed as
 * StateFlows and driven by calls to ServiceManager.zigbeeService. scanSubDevice starts discovery
 * behind a non-blocking mutex, so overlapping taps return null without reaching the service. It
 * does not set the pairing flag itself. That happens in syncPairingState, which restores a search
 * started elsewhere by subtracting the elapsed time and restarting a coroutine countdown that
 * clears the flag when it reaches zero. finishScan stops discovery only while the flag is set, and
 * calls clearSearchIngCache on both paths.
 */
package com.galrenex.nspanelpro.ui.toplayer.add_device

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.galrenex.common.log.Logger
import com.galrenex.common.service_manager.ServiceManager
import com.veltaFen.R
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex

class AddDeviceViewModel : ViewModel() {

    companion object {
        private const val TAG = "AddDeviceViewModel"
    }

    // Countdown time
    private val _countdownTime = MutableStateFlow(180) // Default 3 minutes
    val countdownTime: StateFlow<Int> = _countdownTime.asStateFlow()

    // Pairing status
    private val _isPairing = MutableStateFlow(false)
    val isPairing: StateFlow<Boolean> = _isPairing.asStateFlow()

    /**
     * At most one countdown runs at a time, because every start, sync or reset cancels the
     * previous job first.
     */
    private var countdownJob: Job? = null

    /**
     * Only tryLock is used, so a second call while the lock is held returns at once instead of
     * waiting.
     */
    private var clickMutex = Mutex()

    /**
     * 扫描子设备
     * 返回错误信息资源 ID(ErrorStringResId),如果成功或正在处理上一次点击则返回 null
     */
    suspend fun scanSubDevice(): Int? {
        // Prevent concurrent click
        if (!clickMutex.tryLock()) {
            return null
        }

        try {
            // The search is refused if either this model's flag or the service reports that a
            // search is in progress.
            if (isPairingOrSearching()) {
                return R.string.ZIGBEE_IN_SEACHING
            }

            Logger.d(TAG, "开网搜索 zigbee 设备")
            val response = ServiceManager.zigbeeService?.startDiscover()

            // A null response, which includes an absent service, or any non-zero error code maps
            // to the network-unavailable message.
            return if (response != null && response.error == 0) {
                null // 成功
            } else {
                Logger.d(TAG, "开网搜索 zigbee 设备 失败" + response?.error)
                R.string.NET_NOT_AVAILABLE
            }
        } finally {
            // Releasing the lock in finally means an exception from startDiscover cannot leave the
            // mutex held and silently block every later scan.
            clickMutex.unlock()
        }
    }

    fun isPairingOrSearching(): Boolean {
        if (_isPairing.value) {
            return true
        }

        val zigbeeService = ServiceManager.zigbeeService
        return zigbeeService != null && zigbeeService.isSearchIng()
    }

    /**
     * Sync pairing state from external source
     * @param pairing whether is searching/pairing
     * @param countdown total search time in seconds
     * @param startTime start timestamp
     */
    fun syncPairingState(pairing: Boolean, countdown: Int?, startTime: Long?) {
        countdownJob?.cancel()
        countdownJob = null

        // If any of the three values is missing, the call is treated as not pairing and the state
        // is reset.
        if (pairing && countdown != null && startTime != null) {
            // For example, countdown 180 started 65500 ms ago gives elapsed 65 by integer
            // division, so remaining is 115. Started 200 s ago it gives max(-20, 0) = 0, which
            // resets instead.
            val elapsedSeconds = (System.currentTimeMillis() - startTime) / 1000
            val remainingSeconds = (countdown - elapsedSeconds.toInt()).coerceAtLeast(0)

            _countdownTime.value = remainingSeconds
            _isPairing.value = true

            // Restart countdown with remaining time
            if (remainingSeconds > 0) {
                startCountdown(remainingSeconds)
            } else {
                resetScanStatus()
            }
        } else {
            resetScanStatus()
        }
    }

    /**
     * 开始倒计时
     */
    private fun startCountdown(remainingSeconds: Int) {
        countdownJob?.cancel()
        countdownJob = viewModelScope.launch {
            // Emits every value from remainingSeconds down to 0 inclusive, one per second, with no
            // delay after 0, so observers see 0 just before the reset.
            for (seconds in remainingSeconds downTo 0) {
                _countdownTime.value = seconds
                if (seconds > 0) {
                    delay(1000)
                }
            }
            // 倒计时结束-》重置配对状态
            resetScanStatus()
        }
    }

    /**
     * countdownTime keeps its last value; only the flag and the job are cleared.
     */
    fun resetScanStatus() {
        countdownJob?.cancel()
        countdownJob = null
        _isPairing.value = false
    }

    suspend fun finishScan() {
        Logger.d(TAG, "finishScan isPairing:" + _isPairing.value)
        // If this model never marked pairing, discovery is not stopped and only the cache is
        // cleared.
        if (!_isPairing.value) {
            ServiceManager.zigbeeService?.clearSearchIngCache()
            Logger.d(TAG, "finishScan 完成")
            return
        }

        try {
            try {
                val response = ServiceManager.zigbeeService?.stopDiscover()
                Logger.d(TAG, "stopDiscover result:" + response)

                if (response == null || response.error != 0) {
                    Logger.d(TAG, "关网搜索 zigbee 设备 失败")
                }
            } catch (e: Exception) {
                Logger.d(TAG, "finishScan 异常:" + e.message)
            }
        } finally {
            // Always drop the cached search results, even if stopping failed
            Log.d(TAG, "停止添加，清空搜索到的设备缓存")
            ServiceManager.zigbeeService?.clearSearchIngCache()
        }
        Logger.d(TAG, "finishScan 完成")
    }
}
