/*
 * Shows a water valve's last and next irrigation details in two info rows, plus a remaining-time
 * or remaining-volume line that appears only while the valve runs. init starts three collectors in
 * the caller's lifecycle scope: device info fills the rows, timing data drives a once-per-second
 * countdown, and the running state toggles the work-mode line. For UIID7048Protocol each flow is
 * per channel; any other protocol falls back to IrrigationFunction flows, which take no channel.
 * The countdown runs in its own coroutine on Dispatchers.Default and pushes text to the UI through
 * View.post.
 */
package com.galrenex.nspanelpro.ui.details.water_value.view

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.lifecycle.LifecycleCoroutineScope
import com.galrenex.common.log.Logger
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.protocol.functions.IrrigationFunction
import com.galrenex.common.protocol.uiids.BaseProtocol
import com.galrenex.common.protocol.uiids.IrrigationWithChannelInfo
import com.galrenex.common.protocol.uiids.UIID7048Protocol
import com.galrenex.common.utils.DateTimeUtil
import com.galrenex.nspanelpro.ui.details.water_value.VolumeUnit
import com.veltaFen.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class SmartWaterValueInfoWithChannelBlock @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
): LinearLayout(context, attrs, defStyleAttr) {
    companion object {
        private const val TAG = "SmartWaterValueWithChannelActivity"
    }
    private val topInfoRow: SmartWaterValueInfoRow
    val bottomInfoRow: SmartWaterValueInfoRow
    /**
     * Work-mode line, which shows either the remaining time or the remaining volume.
     */
    private val workMode: SmartWaterValueWorkMode
    /**
     * Holds the single active countdown; starting a new one cancels the previous one first.
     */
    private var countingJob: Job? = null
    /**
     * Countdown tick interval in milliseconds.
     */
    private val MS = 1000L

    private var volumeUnit: VolumeUnit = VolumeUnit.L

    init {
        LayoutInflater.from(context).inflate(R.layout.smart_water_value_info_block, this, true)
        topInfoRow = findViewById(R.id.topInfoRow)
        bottomInfoRow = findViewById(R.id.bottomInfoRow)
        workMode = findViewById(R.id.workMode)
        // Hidden until the running-state flow reports true.
        showWordMode(false)
    }

    /**
     * If the protocol is neither UIID7048Protocol nor IrrigationFunction, every flow is null and
     * nothing is collected; the channel argument matters only for UIID7048Protocol, except in the
     * running-state call.
     */
    fun init(protocol: BaseProtocol, lifecycleScope: LifecycleCoroutineScope, deviceId: String, onlineStatus: DeviceStatusManager.OnlineStatus, volumeUnit: VolumeUnit, channel: Int = 0) {
        this.volumeUnit = volumeUnit
        lifecycleScope.launch {
            val flow = if (protocol is UIID7048Protocol) {
                protocol.getIrrigationInfoFlowForChannel(onlineStatus, deviceId, channel)
            } else {
                (protocol as? IrrigationFunction)?.getIrrigationInfoFlow(onlineStatus, deviceId)
            }
            flow?.collectLatest {
                Logger.d(TAG, "getIrrigationInfoFlow: $it channel=$channel")
                // Only this type reaches the rows; any other emission is logged and ignored.
                if (it is IrrigationWithChannelInfo) {
                    updateIrrigationTimeUI(it)
                }
            }
        }
        lifecycleScope.launch {
            val flow = if (protocol is UIID7048Protocol) {
                protocol.getIrrigationTimeFlowForChannel(onlineStatus, deviceId, channel)
            } else {
                (protocol as? IrrigationFunction)?.getIrrigationTimeFlow(onlineStatus, deviceId)
            }
            flow?.collectLatest {
                Logger.d(TAG, "getIrrigationTimeFlow: $it channel=$channel")
                if (it is Map<*, *>) {
                    // A volume-based run has no time countdown, so any running countdown stops
                    // here and the remaining volume comes from the info flow instead.
                    if (it["type"] == "volume") {
                        cancelCounting()
                    } else {
                        operationEffectHandle(it)
                    }
                }
            }
        }
        lifecycleScope.launch {
            (protocol as? IrrigationFunction)?.getIsRunning(onlineStatus, deviceId, channel)?.collectLatest {
                showWordMode(it)
            }
        }
    }

    /**
     * Null start time or duration show as empty text rather than the literal string null.
     */
    private fun updateIrrigationTimeUI(irrigationInfo: IrrigationWithChannelInfo) {
        topInfoRow.setLeftInfo(irrigationInfo.lastStartTime ?: "", context.getString(R.string.LAST_START_TIME))
        topInfoRow.setRightInfo(irrigationInfo.lastIrrigationDuration ?: "", context.getString(R.string.IRRIGATION_DURATION))
        bottomInfoRow.setLeftInfo("${irrigationInfo.lastIrrigationVolume}${irrigationInfo.unitText}", context.getString(R.string.IRRIGATION_VOLUME_WITH_LAST))
        bottomInfoRow.setRightInfo(irrigationInfo.nextStartTime, context.getString(R.string.NEXT_SCHEDULE_AT))
        // Only volume-based runs overwrite the work-mode line here; time-based runs keep the
        // countdown text.
        if (irrigationInfo.type == "volume") {
            updateRemainingIrrigateVolume("${irrigationInfo.remainIrrigationVolume}${irrigationInfo.unitText}")
        }
    }

    private fun updateRemainingIrrigateTime(time: String) {
        // post moves the text change onto the view's thread, since the countdown calls this from a
        // background dispatcher.
        workMode.post {
            Log.d(TAG, "updateRemainingIrrigateTime: $time")
            workMode.setText(context.getString(R.string.TIME_REMAINING) + ":" + time)
        }
    }

    private fun updateRemainingIrrigateVolume(volume: String) {
        workMode.post {
            Log.d(TAG, "updateRemainingIrrigateVolume: $volume")
            workMode.setText(context.getString(R.string.VOLUME_REMAINING) + ":" + volume)
        }
    }

    /**
     * initBeginTime is the remaining duration in milliseconds, not a timestamp; zero or less just
     * stops any countdown.
     */
    private fun startCounting(initBeginTime: Long) {
        if (initBeginTime <= 0) {
            cancelCounting()
            return
        }
        countingJob?.cancel()
        // This scope is not tied to the lifecycle, so the loop runs until cancelCounting is called
        // or it reaches zero.
        countingJob = CoroutineScope(Dispatchers.Default).launch {
            val startTime = System.currentTimeMillis()
            while (isActive) {
                // Elapsed time comes from the clock, not from counting ticks, so slow ticks do not
                // add drift. Example: with 5000 the loop shows about 5000, 4000, …, 1000 ms, then
                // shows zero and stops.
                val elapsedTime = System.currentTimeMillis() - startTime
                val remainingTime = initBeginTime - elapsedTime

                if (remainingTime <= 0) {
                    updateRemainingIrrigateTime(DateTimeUtil.getTimeHHMMSSFormatString(0L, true))
                    cancelCounting()
                    return@launch
                }

                updateRemainingIrrigateTime(DateTimeUtil.getTimeHHMMSSFormatString(remainingTime, true))
                delay(MS)
            }
        }
    }

    /**
     * Both endIrrigationTime and lastIrrigationTime must be numbers; lastIrrigationTime only gates
     * the countdown and its value is unused.
     */
    private fun operationEffectHandle(irrigationTime: Map<*, *>) {
        Log.d(TAG, "operationEffectHandle: $irrigationTime")
        (irrigationTime["endIrrigationTime"] as? Number)?.toLong()?.let { endTime ->
            (irrigationTime["lastIrrigationTime"] as? Number)?.toLong()?.let {
                // An end time already in the past means the run is over, so no countdown starts.
                if (endTime < System.currentTimeMillis()) {
                    cancelCounting()
                    return
                }
                updateRemainingIrrigateTime(DateTimeUtil.getTimeHHMMSSFormatString(0L, true))
                // Example: an end time 90000 ms from now starts a 90-second countdown.
                val timeDiff = endTime - System.currentTimeMillis()
                if (timeDiff < 0) {
                    cancelCounting()
                    return
                }
                Log.d(TAG, "startCounting timeDiff: $timeDiff, ${System.currentTimeMillis()}")
                startCounting(timeDiff)
            }
        }
    }

    private fun showWordMode(show: Boolean) {
        Log.d(TAG, "showWordMode: $show")
        // Skips a redundant visibility change when the line is already shown.
        if (workMode.visibility == View.VISIBLE && show) {
            return
        }
        workMode.visibility = if (show) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    /**
     * Public so that callers outside the class can stop the background countdown.
     */
    fun cancelCounting() {
        countingJob?.cancel()
    }
}
