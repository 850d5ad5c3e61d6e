package com.galrenex.nspanelpro.ui.adapter.alarm

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.galrenex.common.db.entity.AlarmEntity
import com.galrenex.nspanelpro.ui.layout.CKTouchableItem
import com.galrenex.nspanelpro.utils.AlarmUtil
import com.veltaFen.R
import com.veltaFen.databinding.AlarmListItemBinding
import java.util.Locale

/**
 * Rows of the alarm list: the time (12- or 24-hour), the repeat days and an on/off switch. A row
 * marked with [markSwitchAnimationFor] animates its switch on the next update.
 */
class AlarmAdapter(
    private val context: Context,
    private var use24HourSystem: Boolean,
    private val onItemClick: (String) -> Unit,
    private val onSwitchChange: (String, Boolean) -> Unit,
) : RecyclerView.Adapter<AlarmAdapter.ViewHolder>() {

    class ViewHolder(val item: CKTouchableItem) : RecyclerView.ViewHolder(item)

    private var alarms: List<AlarmEntity> = emptyList()
    /**
     * Alarm ids whose switch should animate on their next bind. Each mark is used once.
     */
    private val animateSwitchIds = mutableSetOf<String>()

    @SuppressLint("NotifyDataSetChanged")
    fun updateData(newAlarms: List<AlarmEntity>, use24Hour: Boolean) {
        alarms = newAlarms
        /**
         * Stored together with the data, so the one full refresh redraws every time in the new
         * format.
         */
        use24HourSystem = use24Hour
        notifyDataSetChanged()
    }

    fun markSwitchAnimationFor(alarmId: String) {
        animateSwitchIds.add(alarmId)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(AlarmListItemBinding.inflate(LayoutInflater.from(parent.context), parent, false).root)

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val alarm = alarms[position]
        holder.item.apply {
            setTitle(formatTime(alarm.hour, alarm.minute))
            setSubTitle(AlarmUtil.getRepeatDesc(context, alarm.repeat))
            setSubTitleVisible(true)
            setRightArrowVisible(false)
            setSwitchVisible(true)
            // remove returns true only for a marked id and clears the mark. The animation runs on
            // one bind only; later binds set the switch without animating.
            changeSwitchStatus(alarm.permission, animateSwitchIds.remove(alarm.id))
            // Sends the opposite of the state this row was bound with.
            setOnSwitchClickListener { onSwitchChange(alarm.id, !alarm.permission) }
            setOnClickListener { onItemClick(alarm.id) }
        }
    }

    override fun getItemCount(): Int = alarms.size

    private fun formatTime(hour: Int, minute: Int): String {
        // Locale.US keeps ASCII digits. For example 9:05 gives "09:05". Hours 0 to 11 take the AM
        // string and 12 to 23 the PM string.
        if (use24HourSystem) return String.format(Locale.US, "%02d:%02d", hour, minute)
        val suffix = context.getString(if (hour < 12) R.string.AM else R.string.PM)
        return String.format(Locale.US, "%d:%02d %s", AlarmUtil.getHourByHourSystem(hour), minute, suffix)
    }
}
