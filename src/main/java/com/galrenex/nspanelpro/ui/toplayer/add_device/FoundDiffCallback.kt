package com.galrenex.nspanelpro.ui.toplayer.add_device

import androidx.recyclerview.widget.DiffUtil
import com.galrenex.common.service_manager.SubDevice

/** Found sub-devices are the same row when their device ids match. */
class FoundDiffCallback : DiffUtil.ItemCallback<SubDevice?>() {
    /**
     * Rows keep their identity by deviceid; contents are compared with SubDevice's equals.
     */
    override fun areItemsTheSame(oldItem: SubDevice, newItem: SubDevice): Boolean = oldItem.deviceid == newItem.deviceid

    override fun areContentsTheSame(oldItem: SubDevice, newItem: SubDevice): Boolean = oldItem == newItem
}
