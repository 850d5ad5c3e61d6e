/*
 * Lists schedules for selection, with the selected state, temperature text and name all supplied
 * by the caller's functions rather than stored here. ListAdapter diffs submitted lists with
 * ScheduleDiffCallback. bind reads isSelected at bind time to pick the icon and background, and
 * taps hand the Schedule back through onScheduleClick. The diff compares only Schedule id and
 * equality, so a change in selection alone does not rebind rows; the caller must notify or
 * resubmit for it to show.
 */
package com.galrenex.nspanelpro.ui.adapter.thermostat_system

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.galrenex.common.model.DayOfWeek
import com.galrenex.common.model.Schedule
import com.veltaFen.R

class ThermostatSystemScheduleSelectAdapter(
    private val context: Context,
    private val onScheduleClick: (Schedule) -> Unit,
    private val formatTemp: (Schedule) -> String,
    private val getName: (Schedule) -> String,
    private val isSelected: (Schedule) -> Boolean
) :
    ListAdapter<Schedule, ThermostatSystemScheduleSelectAdapter.ScheduleViewHolder>(ScheduleDiffCallback()) {

    /**
     * Both drawables are loaded once; each row gets its own copy.
     */
    private val selectDrawable by lazy { ContextCompat.getDrawable(context, R.drawable.bg_card_select) }
    private val unselectDrawable by lazy { ContextCompat.getDrawable(context, R.drawable.ck_touchable_bg) }

    inner class ScheduleViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val ivSelectIcon: ImageView = view.findViewById(R.id.ivSelectIcon)
        private val tvScheduleName: TextView = view.findViewById(R.id.tvScheduleName)
        private val tvScheduleTemp: TextView = view.findViewById(R.id.tvScheduleTemp)
        private val tvScheduleTime: TextView = view.findViewById(R.id.tvScheduleTime)
        private val tvScheduleDay: TextView = view.findViewById(R.id.tvScheduleDay)

        fun bind(schedule: Schedule) {
            // Selection is read fresh on every bind and is not cached in the holder, so a rebind
            // always reflects the caller's current choice.
            val selected = isSelected(schedule)

            ivSelectIcon.setImageResource(
                if (selected) R.drawable.schedule_select else R.drawable.schedule_unselect
            )
            // A mutated new instance keeps state changes on this row's background from spreading
            // through the shared constant state. A missing drawable leaves the background null.
            itemView.background = (if (selected) selectDrawable else unselectDrawable)
                ?.constantState?.newDrawable()?.mutate()

            tvScheduleTemp.text = formatTemp(schedule)
            // Both ends are rendered through their own string form, joined by a spaced dash.
            tvScheduleTime.text = "${schedule.start} - ${schedule.end}"
            tvScheduleName.text = getName(schedule)
            tvScheduleDay.text = formatDays(schedule.days)

            itemView.setOnClickListener { onScheduleClick(schedule) }
        }

        /**
         * Sorts by DayOfWeek declaration order and keeps duplicates. If MON is declared before
         * FRI, a stored [FRI, MON] prints the MON label, a space, then the FRI label. An empty
         * list gives an empty string.
         */
        private fun formatDays(days: List<DayOfWeek>): String {
            if (days.isEmpty()) return ""
            return days.sortedBy { it.ordinal }.joinToString(" ") {
                when (it) {
                    DayOfWeek.MON -> context.getString(R.string.MON)
                    DayOfWeek.TUE -> context.getString(R.string.TUE)
                    DayOfWeek.WED -> context.getString(R.string.WED)
                    DayOfWeek.THU -> context.getString(R.string.THU)
                    DayOfWeek.FRI -> context.getString(R.string.FRI)
                    DayOfWeek.SAT -> context.getString(R.string.SAT)
                    DayOfWeek.SUN -> context.getString(R.string.SUN)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ScheduleViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_thermostat_system_schedule_select, parent, false)
        return ScheduleViewHolder(view)
    }

    override fun onBindViewHolder(holder: ScheduleViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    /**
     * Rows match by id, and rows with equal contents skip rebinding.
     */
    private class ScheduleDiffCallback : DiffUtil.ItemCallback<Schedule>() {
        override fun areItemsTheSame(oldItem: Schedule, newItem: Schedule) = oldItem.id == newItem.id
        override fun areContentsTheSame(oldItem: Schedule, newItem: Schedule) = oldItem == newItem
    }
}
