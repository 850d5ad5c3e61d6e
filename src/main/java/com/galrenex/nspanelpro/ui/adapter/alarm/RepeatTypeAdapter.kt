package com.galrenex.nspanelpro.ui.adapter.alarm

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.galrenex.nspanelpro.config.AlarmConfig
import com.google.android.material.button.MaterialButton
import com.veltaFen.R
import com.veltaFen.databinding.AlarmRepeatTypeItemBinding

/** The seven weekday buttons of an alarm's repeat; position p stands for day p + 1, chosen days are highlighted. */
class RepeatTypeAdapter(
    private var repeatSet: Set<Int>,
    private val onItemClick: (Int) -> Unit
) : RecyclerView.Adapter<RepeatTypeAdapter.ViewHolder>() {

    class ViewHolder(val button: MaterialButton) : RecyclerView.ViewHolder(button)

    /**
     * Only changedPosition is redrawn, so the caller must pass the one day that changed.
     */
    fun updateData(newRepeatSet: Set<Int>, changedPosition: Int) {
        /**
         * toSet makes a new set, so later changes to the caller's set are not seen until the next
         * updateData.
         */
        repeatSet = newRepeatSet.toSet()
        notifyItemChanged(changedPosition)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(AlarmRepeatTypeItemBinding.inflate(LayoutInflater.from(parent.context), parent, false).root)

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val day = position + 1
        holder.button.apply {
            // A day with no entry in daysNameMap gets an empty label.
            text = AlarmConfig.daysNameMap[day]?.let { context.getString(it) } ?: ""
            setBackgroundResource(if (day in repeatSet) R.drawable.bg_repeat_type_item_active else R.drawable.bg_repeat_type_item)
            // Hands over the position (0 to 6), not the day number, which is position + 1.
            setOnClickListener { onItemClick(holder.bindingAdapterPosition) }
        }
    }

    /**
     * Always seven buttons, whatever repeatSet holds.
     */
    override fun getItemCount(): Int = 7
}
