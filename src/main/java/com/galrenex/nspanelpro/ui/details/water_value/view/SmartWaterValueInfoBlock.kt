/*
 * Shows a water valve's irrigation status in a card: work mode, last start and end times,
 * irrigated volume, and a running irrigated-duration counter. The host calls init once with its
 * lifecycle scope. That starts three flow collectors and adds their jobs to the caller's list.
 * Info values fill the top row and the volume. Time maps go through operationEffectHandle, which
 * either shows a finished duration or starts a one-second counting job.
 */
package com.galrenex.nspanelpro.ui.details.water_value.view

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.lifecycle.LifecycleCoroutineScope
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.protocol.functions.IrrigationFunction
import com.galrenex.common.protocol.functions.ModeFunction
import com.galrenex.common.protocol.uiids.BaseProtocol
import com.galrenex.common.protocol.uiids.IrrigationInfo
import com.galrenex.common.utils.DateTimeUtil
import com.galrenex.nspanelpro.ui.details.water_value.VolumeUnit
import com.veltaFen.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.collectLatest

class SmartWaterValueInfoBlock @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    companion object {
        private const val TAG = "SmartWaterValueActivity"
    }

    private val topInfoRow: SmartWaterValueInfoRow
    private val bottomInfoRow: SmartWaterValueInfoRow
    private val workMode: SmartWaterValueWorkMode
    /**
     * Holds the current counter so each new start or stop can cancel the previous one first.
     */
    private var countingJob: Job? = null
    /**
     * Used only until init replaces it with the lifecycle scope.
     */
    private var countingScope: CoroutineScope = CoroutineScope(Dispatchers.Default)
    private var volume: Int = 0
    /**
     * Both the tick period in milliseconds and the amount each tick adds to the shown duration.
     */
    private val MS = 1000L

    private var volumeUnit: VolumeUnit = VolumeUnit.L

    init {
        LayoutInflater.from(context).inflate(R.layout.smart_water_value_info_block, this, true)
        topInfoRow = findViewById(R.id.topInfoRow)
        bottomInfoRow = findViewById(R.id.bottomInfoRow)
        workMode = findViewById(R.id.workMode)
    }

    private fun getStyleBackground(style: Any): Int {
        return R.drawable.bg_border_radius_12dp
    }


    fun init(
        coroutinesJobList: MutableList<Job>,
        protocol: BaseProtocol,
        lifecycleScope: LifecycleCoroutineScope,
        deviceId: String,
        onlineStatus: DeviceStatusManager.OnlineStatus,
        volumeUnit: VolumeUnit,
    ) {
        this.volumeUnit = volumeUnit;
        // Replacing the scope ties later counting jobs to the screen's lifecycle.
        countingScope = lifecycleScope

        // mode auto & manual
        coroutinesJobList.add(lifecycleScope.launch {
            (protocol as ModeFunction).getModeFlow(
                onlineStatus,
                deviceId
            )?.collectLatest {
                // The hard cast above requires the protocol to implement ModeFunction; any value
                // other than exactly "auto" shows manual mode.
                workMode.setAutoMode(it == "auto")
            }
        })

        // irrigation info
        coroutinesJobList.add(lifecycleScope.launch {
            (protocol as? IrrigationFunction)?.getIrrigationInfoFlow(
                onlineStatus,
                deviceId
            )?.collectLatest {
                Log.d(TAG, "getIrrigationInfoFlow: $it")
                // Other emissions are ignored. The volume is stored before updateVolumeUse because
                // that method reads the field rather than a parameter.
                if (it is IrrigationInfo) {
                    updateIrrigationTimeUI(it)
                    volume = it.volume
                    updateVolumeUse()
                }
            }
        })

        // irrigation time
        coroutinesJobList.add(lifecycleScope.launch {
            (protocol as IrrigationFunction).getIrrigationTimeFlow(
                onlineStatus,
                deviceId
            )?.collectLatest {
                Log.d(TAG, "getIrrigationTimeFlow: $it")
                // Only map emissions are handled; the hard cast above requires IrrigationFunction,
                // unlike the safe cast in the info collector, which simply skips.
                if (it is Map<*, *>) {
                    operationEffectHandle(it)
                }
            }
        })
    }


    /**
     * Missing times show as empty text.
     */
    private fun updateIrrigationTimeUI(info: IrrigationInfo) {
        topInfoRow.setLeftInfo(
            info.lastIrrigationTime ?: "",
            context.getString(R.string.BEFORE_BEGIN_IRRIGATION_TIME)
        )

        topInfoRow.setRightInfo(
            info.endIrrigationTime ?: "",
            context.getString(R.string.BEFORE_END_IRRIGATION_TIME)
        )
    }

    /**
     * Redraws from the last stored volume without waiting for new data.
     */
    fun updateVolumeUnit(volumeUnit: VolumeUnit){
        this.volumeUnit = volumeUnit;

        updateVolumeUse();
    }

    private fun updateVolumeUse() {
        val volumeText = volume.toString()
        // Only the label changes: a stored volume of 12 reads as 12 followed by the L or GAL
        // string, with no conversion, and any unit other than L gets GAL.
        val unitText =  if(volumeUnit == VolumeUnit.L) context.getString(R.string.L) else context.getString(R.string.GAL)
        Log.d(TAG, "updateVolumeUse volumeUnitText: ${unitText}")
        bottomInfoRow.setRightInfo(
            volumeText + unitText,
            context.getString(R.string.IRRIGATED_CAPACITY)
        )
    }

    private fun updateHasBeenIrrigatedTime(hasBeenIrrigatedTime: Long) {
        // Counting runs on Dispatchers.Default, so the text change is posted to the view's queue
        // to run on the UI thread.
        bottomInfoRow.post {
            Log.d(TAG, "updateHasBeenIrrigatedTime: $hasBeenIrrigatedTime")
            bottomInfoRow.setLeftInfo(
                DateTimeUtil.getTimeHHMMSSFormatString(hasBeenIrrigatedTime, true),
                context.getString(R.string.IRRIGATED_DURATION)
            )
        }
    }


    /**
     * Each tick waits a second, shows the value plus 1000 ms, then calls itself with that value.
     * The nested call cancels the running job and launches a fresh one, so one loop stays live
     * while the shown time grows by a second per tick.
     */
    private fun startCounting(initBeginTime: Long) {
        countingJob?.cancel()
        // Once init has run this scope follows the screen's lifecycle; the loop also stops when a
        // later call cancels it.
        countingJob = countingScope.launch(Dispatchers.Default) {
            while (isActive) {
                delay(MS)
                val newBeginTime = initBeginTime + MS
                updateHasBeenIrrigatedTime(newBeginTime)
                startCounting(newBeginTime)
            }
        }
    }

    fun operationEffectHandle(irrigationTime: Map<*, *>) {
        Log.d(TAG, "operationEffectHandle: $irrigationTime")
        // Both keys must hold numbers or the cast throws; they are millisecond timestamps, since
        // the start is compared with System.currentTimeMillis.
        val endTime = (irrigationTime["endIrrigationTime"] as Number).toLong()
        val startTime = (irrigationTime["lastIrrigationTime"] as Number).toLong()
        // An end earlier than the start means the current run has not ended. For example, start
        // 1,000 and end 61,000 is finished and shows 60,000 ms.
        val isAllOn = endTime < startTime
        Log.d(TAG, "startCounting isAllOn: $isAllOn")
        if (!isAllOn) { //已经终止运行了
            countingJob?.cancel()
            updateHasBeenIrrigatedTime(endTime - startTime)
        } else {  //新的
            // Zero shows at once so an old value does not linger before the first tick.
            updateHasBeenIrrigatedTime(0)
            // Example: a start 30,000 ms ago makes the counter begin at 30,000 and show 31,000
            // after the first tick.
            val timeDiff = System.currentTimeMillis() - startTime
            // a negative difference counts from zero
            val newBeginTime = if (timeDiff >= 0) timeDiff else 0L
            Log.d(TAG, "startCounting timeDiff: $timeDiff, ${System.currentTimeMillis()}")
            startCounting(newBeginTime)
        }
    }
}
