/*
 * Fills a grid cell with the current time, split hour and minute, date and AM/PM marker. bind
 * first paints from DateTimeRepository.getNow() so the cell is filled at once, then
 * startDataUpdate collects nowStateFlow on the scope and repaints on every emitted value. unbind
 * cancels only the collecting job, so the holder can be bound again, while cleanup cancels the
 * whole scope.
 */
package com.galrenex.nspanelpro.ui.viewholder.main

import android.content.Context
import android.util.Log
import android.view.View
import android.widget.TextView
import com.galrenex.common.model.Payload
import com.galrenex.common.repository.CommonDataRepository
import com.galrenex.common.repository.date_time.DateTimeRepository
import com.galrenex.common.setting_config.LocalLanguageManager
import com.galrenex.common.utils.DateTimeUtil
import com.galrenex.common.utils.VersionUtils
import com.veltaFen.R
import java.time.LocalDateTime
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * 时间显示ViewHolder
 * 显示当前时间和日期
 */
class TimeViewHolder(
    context: Context,
    container: View,
) : BaseGridViewHolder(context, container) {

    companion object {
        private const val TAG = "TimeViewHolder"
    }

    /**
     * SupervisorJob keeps one failed child from cancelling the scope, and Dispatchers.Main runs
     * the collector on the thread that may touch views.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    /**
     * Holds the running collection so unbind can stop it without cancelling the scope.
     */
    private var job: Job? = null

    // UI组件
    private var timeText: TextView? = null
    private var dateText: TextView? = null
    private var hourText: TextView? = null
    private var minuteText: TextView? = null
    private var periodText: TextView? = null

    /**
     * A layout may lack any of these views; the field then stays null and every update uses safe
     * calls, skipping that view.
     */
    init {
        try {
            timeText = container.findViewById(R.id.timeText)
            dateText = container.findViewById(R.id.dateText)
            hourText = container.findViewById(R.id.hourText)
            minuteText = container.findViewById(R.id.minuteText)
            periodText = container.findViewById(R.id.periodText)
        } catch (e: Exception) {
            Log.e(TAG, "获取时间组件节点失败: $e")
        }
    }

    override suspend fun bind(payload: Payload?, options: Options) {
        super.bind(payload, options)
        val now = DateTimeRepository.getNow()
        updateTime(now)
        updateDate(now)
        updatePeriod(now)
        startDataUpdate()
    }

    override fun adaptViewToScreen(options: Options) {
        VersionUtils.inchHandler(
            {
                // The layout main_simple_grid_weather_time_1 gives 120sp to time, hour and minute;
                // any other layout gives 90sp, and the date is 24sp in both cases.
                val fontSize = when (options.layout) {
                    R.layout.main_simple_grid_weather_time_1 -> {
                        // 时间120sp
                        120f
                    }

                    else -> {
                        // 时间90sp
                        90f
                    }
                }
                timeText?.setTextSize(fontSize)
                hourText?.setTextSize(fontSize)
                minuteText?.setTextSize(fontSize)
                dateText?.setTextSize(24f)
            }
        )
    }

    fun startDataUpdate() {
        job = launchCatching(scope, TAG) {
            launch {
                // collect suspends until the job is cancelled, and each value repaints time, date
                // and period together.
                DateTimeRepository.nowStateFlow.collect {
                    updateTime(it)
                    updateDate(it)
                    updatePeriod(it)
                }
            }
        }
    }

    private fun updateTime(now: LocalDateTime) {
        // The setting is read on every update, so a changed preference shows on the next emitted
        // value.
        val use24HourSystem = CommonDataRepository.getUse24HourSystem()
        timeText?.text = DateTimeUtil.getTimeFormattedString(now, use24HourSystem)
        hourText?.text = DateTimeUtil.getHourFormattedString(now, use24HourSystem)
        minuteText?.text = DateTimeUtil.getMinuteFormattedString(now)
    }

    private fun updatePeriod(now: LocalDateTime) {
        val use24HourSystem = CommonDataRepository.getUse24HourSystem()
        val hourNumber = now.hour
        val period = DateTimeUtil.getPeriodByHour(hourNumber)
        periodText?.apply {
            // The period text is still set in 24-hour mode; it is only hidden.
            visibility = if (use24HourSystem) View.GONE else View.VISIBLE
            // Any period other than AM shows the PM string.
            text = if (period == DateTimeUtil.Period.AM) {
                context.getString(R.string.AM)
            } else {
                context.getString(R.string.PM)
            }
        }
    }

    private fun updateDate(now: LocalDateTime) {
        val isChinese = LocalLanguageManager.isChineseLanguage()
        val dateStr = DateTimeUtil.getDateFormattedString(now, isChinese)
        dateText?.text = dateStr
    }

    override fun unbind() {
        // Setting job to null lets a later bind start a fresh collection.
        job?.cancel()
        job = null
    }

    override fun cleanup() {
        Log.d(TAG, "清理ViewHolder资源")
        // A cancelled scope cannot launch again, so this holder must not be bound after cleanup.
        scope.cancel()
    }
}
