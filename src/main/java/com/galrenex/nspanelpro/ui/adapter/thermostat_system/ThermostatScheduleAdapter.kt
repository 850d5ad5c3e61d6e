/*
 * Lists thermostat schedules, one row each, with the temperature text, name and icon all produced
 * by the lambdas passed in. The adapter itself only chooses between the all-day label and the time
 * range, and whether the icon is shown. Lists are diffed by schedule id for identity and by
 * equality for content.
 */
package com.galrenex.nspanelpro.ui.adapter.thermostat_system

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.galrenex.common.model.Schedule
import com.veltaFen.R

/**
 * 日程列表的 Adapter
 *
 * @property context Context
 * @property onScheduleClick 点击日程项回调
 * @property formatTemp 格式化温度的函数
 */
class ThermostatScheduleAdapter(
    private val context: Context,
    private val onScheduleClick: (Schedule) -> Unit,
    private val formatTemp: (Schedule) -> String,
    private val getName: (Schedule) -> String,
    private val getIcon: (Schedule) -> Int?
) : ListAdapter<Schedule, ThermostatScheduleAdapter.ScheduleViewHolder>(ScheduleDiffCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ScheduleViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_thermostat_schedule, parent, false)
        return ScheduleViewHolder(view)
    }

    override fun onBindViewHolder(holder: ScheduleViewHolder, position: Int) {
        val schedule = getItem(position)
        holder.bind(schedule)
    }

    inner class ScheduleViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        private val ivScheduleIcon: ImageView = itemView.findViewById(R.id.ivScheduleIcon)
        private val tvScheduleName: TextView = itemView.findViewById(R.id.tvScheduleName)
        private val tvScheduleTemp: TextView = itemView.findViewById(R.id.tvScheduleTemp)
        private val tvScheduleTime: TextView = itemView.findViewById(R.id.tvScheduleTime)

        fun bind(schedule: Schedule) {
            tvScheduleTemp.text = formatTemp(schedule)
            // Only the exact pair "00:00" to "00:00" counts as all day. Start "08:00" with end
            // "17:30" shows "08:00 - 17:30", and "00:00" to "08:00" is still shown as a range.
            tvScheduleTime.text = if (schedule.start == "00:00" && schedule.end == "00:00") {
                context.getString(R.string.THERMOSTAT_ALL_DAY)
            } else {
                "${schedule.start} - ${schedule.end}"
            }
            // A null icon sets the view to GONE so it takes no space. VISIBLE is set again
            // whenever an icon exists, because a recycled row may have been hidden by an earlier
            // bind.
            getIcon(schedule)?.let {
                ivScheduleIcon.setImageResource(it)
                ivScheduleIcon.visibility = View.VISIBLE
            } ?: run {
                ivScheduleIcon.visibility = View.GONE
            }
            tvScheduleName.text = getName(schedule)

            // The listener is replaced on every bind, so it always captures the schedule this row
            // currently shows.
            itemView.setOnClickListener {
                onScheduleClick(schedule)
            }
        }
    }

    private class ScheduleDiffCallback : DiffUtil.ItemCallback<Schedule>() {
        override fun areItemsTheSame(oldItem: Schedule, newItem: Schedule): Boolean {
            return oldItem.id == newItem.id
        }

        /**
         * Any field difference between equal-id schedules causes a rebind, such as a changed start
         * time or temperature.
         */
        override fun areContentsTheSame(oldItem: Schedule, newItem: Schedule): Boolean {
            return oldItem == newItem
        }
    }
}
