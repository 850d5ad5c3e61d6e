/*
 * Runs one countdown for the whole app, shows its state through StateFlows and saves it in
 * SecureConfigManager so it can be restored later. startCountdown saves the end time as a UTC
 * string, along with the status, remaining and total millis. It then registers a local scene for
 * that end time and starts a CountDownTimer that writes the remaining millis into a flow every 10
 * ms. Pausing and refreshing work out the remaining time again from the saved end time, not from
 * the timer's last tick. refreshCountdownInfo only restores the flows, so createCountDownTimer
 * must be called after it to make a restored Running countdown tick again.
 */
package com.galrenex.common.manager.countdown

import android.content.Context
import android.os.CountDownTimer
import android.util.Log
import com.galrenex.common.repository.LocalSceneRepository
import com.galrenex.common.setting_config.SecureConfigManager
import com.galrenex.common.utils.CoverUtils
import com.galrenex.common.utils.DateTimeUtil
import java.time.LocalDateTime
import java.time.ZoneId
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Instances are created only through getInstance, which passes the application context.
 */
class CountdownManager private constructor(private val context: Context) {

    /**
     * Holds a value only while a timer is ticking; createCountDownTimer will not build a second
     * timer while this is set.
     */
    private var _countDownTimer: CountDownTimer? = null

    private val _ringtone = MutableStateFlow<Int>(0)
    private val _countdownStatus = MutableStateFlow(CountdownStatus.Idle)
    private val _remainingMillis = MutableStateFlow(0L)
    private val _totalMillis = MutableStateFlow(DEFAULT_TOTAL_MILLIS)

    val countdownStatusStateFlow: StateFlow<CountdownStatus> = _countdownStatus.asStateFlow()
    val remainingMillisStateFlow: StateFlow<Long> = _remainingMillis.asStateFlow()
    val totalMillisStateFlow: StateFlow<Long> = _totalMillis.asStateFlow()
    val ringtoneStateFlow: StateFlow<Int> = _ringtone.asStateFlow()

    /**
     * Unknown saved status values match no branch and change nothing. When the saved end time has
     * already passed, status goes back to Idle but the saved keys are left as they are. No timer
     * is started here.
     */
    fun refreshCountdownInfo() {
        try {
            val status = SecureConfigManager.getInt("COUNTDOWN_STATUS")

            when (status) {
                CountdownStatus.Idle.value -> {
                    // 计时器空闲，无需刷新
                    Log.d(TAG, "刷新计时器：计时器空闲")
                }

                CountdownStatus.Paused.value -> {
                    // 计时器暂停中，加载暂停时的状态
                    val pausedRemaining =
                            SecureConfigManager.getLong("COUNTDOWN_REMAINING_MILLIS")
                    val totalMillis =
                            SecureConfigManager.getLong("COUNTDOWN_TOTAL_MILLIS")

                    _countdownStatus.value = CountdownStatus.Paused
                    _totalMillis.value = totalMillis
                    _remainingMillis.value = pausedRemaining
                    Log.d(TAG, "刷新计时器：计时器暂停中，总时值=${totalMillis / 1000}，剩余时值=\$${pausedRemaining / 1000}")
                }

                CountdownStatus.Running.value -> {
                    // 计时器进行中，根据结束时间计算剩余时间
                    val totalMillis =
                            SecureConfigManager.getLong("COUNTDOWN_TOTAL_MILLIS")

                    // For example, with the saved end time 90 seconds after now, this gives about
                    // 90000.
                    val remainingMillis =
                            computeRemainingMillisFromUtcEndTime()

                    // 如果剩余时间大于0，恢复计时器状态
                    if (remainingMillis > 0) {
                        _countdownStatus.value = CountdownStatus.Running
                        _totalMillis.value = totalMillis
                        _remainingMillis.value = remainingMillis
                        Log.d(TAG, "刷新计时器：计时器进行中，总时值=${totalMillis / 1000}，剩余时值=\$${remainingMillis / 1000}")
                    } else {
                        // 计时器已结束
                        _countdownStatus.value = CountdownStatus.Idle
                        _totalMillis.value = DEFAULT_TOTAL_MILLIS
                        Log.d(TAG, "刷新计时器：计时器已结束")
                    }
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "刷新计时器失败", e)
        }
    }

    val remainingMillis: Long
        get() = _remainingMillis.value

    /**
     * Changes are ignored unless the status is Idle, so the total cannot be changed while a
     * countdown is running or paused.
     */
    var totalMillis: Long
        get() = _totalMillis.value
        set(millis: Long) {
            if (_countdownStatus.value != CountdownStatus.Idle) {
                Log.d(TAG, "当前已存在倒计时")
                return
            }
            _totalMillis.value = millis
        }

    val countdownStatus: CountdownStatus
        get() = _countdownStatus.value

    var ringtone: Int
        get() = _ringtone.value
        set(newRingtone) {
            _ringtone.value = newRingtone
        }

    /**
     * From Idle, remaining is reset to the total. From Paused, the paused remaining value is kept,
     * so the countdown resumes. Calling this while Running throws.
     */
    fun startCountdown() {
        when (_countdownStatus.value) {
            CountdownStatus.Idle -> {
                _remainingMillis.value = _totalMillis.value
            }

            CountdownStatus.Running -> {
                throw IllegalStateException("已存在倒计时")
            }
            CountdownStatus.Paused -> {}
        }

        _countdownStatus.value = CountdownStatus.Running

        val currentTime = LocalDateTime.now()
        // The end time is now plus remaining. For example, 600000 ms left at 12:00:00 local time
        // gives 12:10:00, which is then saved as a UTC string.
        val actualEndTime = DateTimeUtil.plusMillis(LocalDateTime.now(), _remainingMillis.value)
        val actualEndTimeStr = DateTimeUtil.getUTCFormatString(actualEndTime)
        val currentTimeMillis = System.currentTimeMillis()
        val epochMills = actualEndTime.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
        val remainingMillis = _remainingMillis.value
        Log.d(
            TAG,
            "创建计时器，当前时间=$currentTime，实际开始时间戳=$currentTimeMillis，结束时间=$actualEndTime，实际结束时间戳=$epochMills" +
                    " 剩余时间=$remainingMillis"
        )

        // The scene is inserted in a separate coroutine, so it may not exist yet when this method
        // returns.
        setTimerLocalScene(actualEndTimeStr)

        // 存储实际结束时间和状态信息到 SP


        SecureConfigManager.apply {
            putString("COUNTDOWN_UTC_END_TIME", actualEndTimeStr)
            putInt("COUNTDOWN_STATUS", CountdownStatus.Running.value)
            putLong("COUNTDOWN_REMAINING_MILLIS", _remainingMillis.value)
            putLong("COUNTDOWN_TOTAL_MILLIS", _totalMillis.value)
        }

        // The status must already be Running here, because createCountDownTimer returns without
        // doing anything otherwise.
        createCountDownTimer()
    }

    fun createCountDownTimer() {
        if (_countDownTimer != null) {
            Log.e(TAG, "存在定时器未销毁")
            return
        }

        if (_countdownStatus.value != CountdownStatus.Running) {
            Log.e(TAG, "计时未开始")
            return
        }

        Log.d(TAG, "创建定时器")

        // The timer counts down from the current remaining value, so a resumed countdown continues
        // from the paused amount rather than from the total.
        _countDownTimer = object : CountDownTimer(_remainingMillis.value, 10) {
            override fun onTick(millisUntilFinished: Long) {
                Log.d(TAG, "计时器更新 remainingMilli 流= $millisUntilFinished")
                _remainingMillis.value = millisUntilFinished
            }

            override fun onFinish() {
                Log.d(TAG, "计时结束，当前时间=${System.currentTimeMillis()}")
                // The finished timer reference is cleared in onTimerFinish rather than cancelled.
                onTimerFinish()
            }
        }.start()
    }

    fun destroyCountDownTimer() {
        Log.d(TAG, "销毁定时器")
        _countDownTimer?.cancel()
        _countDownTimer = null
    }

    /**
     * The saved remaining time comes from the saved end time, so it can differ from the flow's
     * value, which only changes on ticks. The flow keeps its last tick value.
     */
    fun pauseCountdown() {
        // 暂停时根据实际结束时间重新计算剩余时间
        val calculatedRemaining = computeRemainingMillisFromUtcEndTime()
        // 保存更新后的状态到 SP
        SecureConfigManager.apply {
            putInt("COUNTDOWN_STATUS", CountdownStatus.Paused.value)
            putLong("COUNTDOWN_REMAINING_MILLIS", calculatedRemaining)
            // 使用通过实际结束时间计算出的剩余时间
        }
        Log.d(TAG, "暂停时计算出的 remainingMillis=$calculatedRemaining，flow中的 remainingMillis=${_remainingMillis.value}")
        _countdownStatus.value = CountdownStatus.Paused
        CoroutineScope(Dispatchers.Default).launch {
            deleteTimerLocalScene()
        }
        destroyCountDownTimer()
    }

    /**
     * Reads the saved UTC end time, converts it to local time and measures from now to it;
     * refreshCountdownInfo treats a result of zero or less as finished.
     */
    fun computeRemainingMillisFromUtcEndTime(): Long {
        val actualEndTimeStr: String = SecureConfigManager.getString("COUNTDOWN_UTC_END_TIME")

        val actualEndTime = DateTimeUtil.utcStringToLocalDateTime(actualEndTimeStr)
        val remainingMillis =
            DateTimeUtil.getMillisDifference(LocalDateTime.now(), actualEndTime)

        return remainingMillis
    }

    /**
     * All four saved keys are removed, but the remaining and total flows keep their current
     * values.
     */
    fun stopCountdown() {
        SecureConfigManager.apply {
            remove("COUNTDOWN_STATUS")
            remove("COUNTDOWN_TOTAL_MILLIS")
            remove("COUNTDOWN_UTC_END_TIME")
            remove("COUNTDOWN_REMAINING_MILLIS")
        }
        _countdownStatus.value = CountdownStatus.Idle

        CoroutineScope(Dispatchers.Default).launch {
            deleteTimerLocalScene()
        }

        destroyCountDownTimer()
    }

    /**
     * Only the in-memory state is reset; the saved keys are not touched.
     */
    fun onTimerFinish() {
        _remainingMillis.value = 0L
        _countDownTimer = null
        _countdownStatus.value = CountdownStatus.Idle
    }

    /**
     * Deletion and insertion run one after the other in the same coroutine, so the insert always
     * follows the delete. ringtone is read when the coroutine runs, and no scene is inserted if
     * the conversion returns null.
     */
    fun setTimerLocalScene(utcEndTime: String) {
        CoroutineScope(Dispatchers.Default).launch {
            deleteTimerLocalScene()
            val countDownEntity = CoverUtils.countdown2LocalSceneEntity(
                "COUNTDOWN_LOCAL_SCENE_ID",
                utcEndTime,
                ringtone
            )
            countDownEntity?.let {
                LocalSceneRepository.getInstance(context).insertScene(it)
            }
        }
    }

    /**
     * A suspend function, so callers here launch it on Dispatchers.Default.
     */
    suspend fun deleteTimerLocalScene() {
        LocalSceneRepository.getInstance(context)
            .deleteSceneByRelatedId("COUNTDOWN_LOCAL_SCENE_ID")
    }

    companion object {
        private const val TAG = "CountdownRepository"
        /**
         * 10 minutes, used until a total is set and whenever a finished countdown is reset.
         */
        private const val DEFAULT_TOTAL_MILLIS = 10 * 60 * 1000L // 默认10分钟

        @Volatile
        private var INSTANCE: CountdownManager? = null

        /**
         * Uses double-checked locking on the volatile INSTANCE so that only one manager is
         * created. Keeping the application context means the singleton holds no reference to a
         * shorter-lived context.
         */
        fun getInstance(context: Context): CountdownManager {
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: CountdownManager(context.applicationContext).also { INSTANCE = it }
            }
        }
    }

    /**
     * These ints are what is saved under COUNTDOWN_STATUS, so changing them would stop saved state
     * from matching the checks in refreshCountdownInfo.
     */
    enum class CountdownStatus(val value: Int) {
        Idle(0),
        Paused(1),
        Running(2),
    }


}
