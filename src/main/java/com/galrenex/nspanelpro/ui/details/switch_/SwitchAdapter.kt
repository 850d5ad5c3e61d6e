/*
 * Shows a fixed number of switch channel rows, each with a name label and an on/off icon, and
 * passes a tapped row's channel to a callback. updateData replaces the channel states and redraws
 * every row, while updateChannelNameData compares name lists and, when they differ, sends a
 * payload so rows refresh only their label. Both bind paths read the adapter's shared names and
 * switches fields.
 */
package com.galrenex.nspanelpro.ui.details.switch_

import android.annotation.SuppressLint
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.galrenex.common.protocol.functions.MultiSwitchFunction
import com.galrenex.common.protocol.functions.MultiSwitchFunction.SwitchChannel
import com.veltaFen.R

/**
 * Marker that the partial bind compares by equality; it means only the row label needs refreshing.
 */
private const val CHANNEL_NAME_PAYLOAD = "CHANNEL_NAME_PAYLOAD"

class SwitchAdapter(
    private var names: List<String>,
    private val channelCount: Int,
    private val onClickItem: (MultiSwitchFunction.SwitchChannel) -> Unit
) :
    RecyclerView.Adapter<SwitchAdapter.SwitchViewHolder>() {

    private val TAG = "SwitchAdapter"

    private var switches: List<SwitchChannel> = emptyList()

    /**
     * Rebinds all rows without diffing; the row count still comes from channelCount, not from the
     * size of this list.
     */
    fun updateData(newSwitches: List<SwitchChannel>) {
        this.switches = newSwitches
        notifyDataSetChanged()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun updateChannelNameData(newNames: List<String>) {
        val oldNames = names.toList()
        val isSameNames = newNames == oldNames
        Log.d(TAG, "updateChannelNameData newNames: $newNames isSameNames: $isSameNames")
        // Each row is treated as the same item in the same place, with both sizes set to
        // switches.size, so the diff only yields change events: one per row carrying
        // CHANNEL_NAME_PAYLOAD when the names differ, none when they are equal. With switches
        // empty, no row is notified.
        val result = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize(): Int {
                return switches.size
            }

            override fun getNewListSize(): Int {
                return switches.size
            }

            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                return true
            }

            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                return newNames == oldNames
            }

            override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
                // 比较两个数据项不同的地方，把不同的地方放在payload返回
                Log.d(TAG, "newNames: $newNames, oldNames: $oldNames")
                return if (newNames != oldNames) {                //如果数据变化了，则返回不为null的payload
                    CHANNEL_NAME_PAYLOAD
                } else {
                    null
                }
            }
        })
        // The new names must be stored before dispatching, because the rebinds this triggers read
        // names from the adapter.
        names = newNames.toList()
        result.dispatchUpdatesTo(this)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SwitchViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.switch_item, parent, false)
        return SwitchViewHolder(view)
    }

    override fun onBindViewHolder(holder: SwitchViewHolder, position: Int) {
        holder.bind(switches, position)
    }

    override fun onBindViewHolder(
        holder: SwitchViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        holder.bind(switches, position, payloads)
    }


    /**
     * Rows can outnumber switches; for example, with channelCount 3 and two switches, row 2 binds
     * with a null channel.
     */
    override fun getItemCount(): Int {
        return channelCount
    }

    inner class SwitchViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val ivOutletIcon: ImageView = itemView.findViewById(R.id.ivOutletIcon)
        private val tvOutletStatus: TextView = itemView.findViewById(R.id.tvOutletStatus)

        /**
         * A row past the end of switches gets the off icon and a click listener that does nothing,
         * because switch is null there.
         */
        fun bind(switches: List<SwitchChannel>, position: Int) {
            if (switches.isEmpty()) {
                return
            }
            Log.d(TAG, "Binding switch at $position: ${switches.getOrNull(position)}")
            // For example, with two names, position 3 shows "Unknown".
            tvOutletStatus.text = names.getOrNull(position) ?: "Unknown"
            val switch = switches.getOrNull(position)
            ivOutletIcon.setImageResource(
                if (switch?.switch == "on") R.drawable.detail_switch_on else R.drawable.detail_switch_off
            )

            itemView.setOnClickListener {
                switch?.let { onClickItem.invoke(it) }
            }
        }

        /**
         * With payloads present, only the label is refreshed; the icon and click listener keep
         * what the last full bind set.
         */
        fun bind(switches: List<SwitchChannel>, position: Int, payloads: MutableList<Any>) {
            if (payloads.isEmpty()) {
                bind(switches, position)
                return
            }
            if (switches.isNotEmpty()) {
                Log.d(TAG, "switches: $switches, names: $names")
                for (payload in payloads) {
                    if (payload == CHANNEL_NAME_PAYLOAD) {
                        // Like the full bind, this shows "Unknown" if names has fewer entries
                        // than the row position.
                        tvOutletStatus.text = names.getOrNull(position) ?: "Unknown"
                    }
                }
            }
        }
    }
}
