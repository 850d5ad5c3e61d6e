/*
 * Lists discovered SubDevice entries in a RecyclerView, each row showing a 1-based index and the
 * name that the Zigbee service's getZigbeeDefaultName returns. ListAdapter diffs submitted lists
 * with FoundDiffCallback, and ViewHolder caches the row's name TextView.
 */
package com.galrenex.nspanelpro.ui.toplayer.add_device

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.common.service_manager.SubDevice
import com.veltaFen.R

class FoundAdapter : ListAdapter<SubDevice?, FoundAdapter.ViewHolder?>(FoundDiffCallback()) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.found_device_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)
        // Entries must be non-null because item!! throws otherwise. With no zigbeeService the
        // concatenation below renders the name as the text null.
        val defaultZigbeeName: String? = ServiceManager.zigbeeService?.getZigbeeDefaultName(item!!)
        // Position 0 is shown as "1. " followed by the name.
        holder.nameTextView.text = (position + 1).toString() + ". " + defaultZigbeeName
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameTextView: TextView

        init {
            nameTextView = itemView.findViewById<TextView>(R.id.deviceName)
        }
    }
}
