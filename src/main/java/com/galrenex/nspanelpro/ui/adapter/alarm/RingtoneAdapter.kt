package com.galrenex.nspanelpro.ui.adapter.alarm

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.galrenex.nspanelpro.ui.layout.CKTouchableItem
import com.galrenex.nspanelpro.ui.viewmodel.alarm.RingtoneViewModel.RingtoneAdapterData
import com.veltaFen.R
import com.veltaFen.databinding.AlarmRingtoneItemBinding
import com.veltaFen.databinding.AlarmRingtoneSubTitleBinding
import com.veltaFen.databinding.AlarmRingtoneTipsBinding

/** The ringtone list with its section titles; a tap hands over the ringtone's index, the selected one carries the tick. */
class RingtoneAdapter(
    private val context: Context,
    private var items: List<RingtoneAdapterData>,
    private var selectedRingtone: Int,
    private val onItemClick: (Int) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private class Holder(view: android.view.View) : RecyclerView.ViewHolder(view)

    /**
     * Moving the selection takes the tick from one row to another, so every row is rebound.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun updateData(newItems: List<RingtoneAdapterData>, selected: Int) {
        items = newItems
        selectedRingtone = selected
        notifyDataSetChanged()
    }

    /**
     * These codes must match the branches of onCreateViewHolder: 0 is a subtitle, 1 a ringtone,
     * and anything else gets the tips layout.
     */
    override fun getItemViewType(position: Int): Int = when (items[position]) {
        is RingtoneAdapterData.SubTitle -> 0
        is RingtoneAdapterData.Ringtone -> 1
        is RingtoneAdapterData.Tips -> 2
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return Holder(
            when (viewType) {
                0 -> AlarmRingtoneSubTitleBinding.inflate(inflater, parent, false).root
                1 -> AlarmRingtoneItemBinding.inflate(inflater, parent, false).root
                else -> AlarmRingtoneTipsBinding.inflate(inflater, parent, false).root
            }
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (val item = items[position]) {
            is RingtoneAdapterData.SubTitle -> (holder.itemView as android.widget.TextView).text = item.text
            is RingtoneAdapterData.Tips -> (holder.itemView as android.widget.TextView).text = item.text
            is RingtoneAdapterData.Ringtone -> (holder.itemView as CKTouchableItem).apply {
                setTitle(item.name)
                setRightArrowVisible(false)
                setRightIcon(R.drawable.tc_ic_select)
                // Compares the ringtone's own index, not the adapter position, because subtitle
                // and tips rows shift the positions.
                setRightIconVisible(item.index == selectedRingtone)
                // The callback receives the ringtone index, not the row position.
                setOnClickListener { onItemClick(item.index) }
            }
        }
    }

    override fun getItemCount(): Int = items.size
}
