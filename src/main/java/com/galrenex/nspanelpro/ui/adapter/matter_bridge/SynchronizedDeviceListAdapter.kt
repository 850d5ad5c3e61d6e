/*
 * Lists synchronized devices, with one tips row after them. The list is held in items and replaced
 * whole by submitList, which redraws every row. getItemCount and getItemViewType together place
 * the footer at index items.size and hide it when there are no devices. Device rows show the name,
 * deviceId and an icon from ImageResProvider, while the tips row shows its inflated layout
 * unchanged.
 */
package com.galrenex.nspanelpro.ui.adapter.matter_bridge

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.nspanelpro.utils.ImageResProvider
import com.veltaFen.R

class SynchronizedDeviceListAdapter(
    private val context: Context, private var items: List<DeviceEntity>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        const val TYPE_ITEM = 0
        const val TYPE_FOOTER = 1
    }

    private var onDeviceClickListener: ((DeviceEntity) -> Unit)? = null

    override fun getItemCount(): Int {
        // 列表为空时不显示任何 item，包括尾部提示
        return if (items.isEmpty()) 0 else items.size + 1
    }

    override fun getItemViewType(position: Int): Int {
        // 最后一个位置（真实数据之后）为尾部类型
        return if (position == items.size) TYPE_FOOTER else TYPE_ITEM
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_FOOTER -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_matter_bridge_supported_device_tips, parent, false)
                TipsViewHolder(view)
            }

            else -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_matter_bridge_supported_device_card, parent, false)
                DeviceViewHolder(view)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // A TipsViewHolder matches no branch, so its bind is never called and the footer keeps the
        // layout's own text.
        when (holder) {
            is DeviceViewHolder -> {
                // Position is below items.size here, because getItemViewType assigns TYPE_FOOTER
                // only to position items.size.
                val item = items[position]
                holder.bind(item)
            }
        }
    }

    inner class DeviceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * These lookups return null when the layout lacks the ID, and bind then skips that view
         * through the safe calls.
         */
        val titleText: TextView? = itemView.findViewById(R.id.titleText)
        val descText: TextView? = itemView.findViewById(R.id.descText)
        val cardIcon: ImageView? = itemView.findViewById(R.id.cardIcon)

        fun bind(deviceEntity: DeviceEntity) {
            val uiId = deviceEntity.uiId
            val deviceId = deviceEntity.deviceId
            val defName = deviceEntity.name
            val deviceIconResId = ImageResProvider.getSimpleDeviceIconResId(uiId, deviceId)

            titleText?.text = defName
            descText?.text = deviceId
            cardIcon?.setImageResource(deviceIconResId)

            itemView.setOnClickListener {
                onDeviceClickListener?.invoke(deviceEntity)
            }
        }
    }

    inner class TipsViewHolder(val itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Sets text only if the root view is a TextView; otherwise the call does nothing.
         */
        fun bind(text: String) {
            (itemView as? TextView)?.text = text
        }
    }

    fun submitList(list: List<DeviceEntity>) {
        items = list
        // Rebuilds every row without diffing, and an empty list also removes the footer, because
        // getItemCount drops to 0.
        notifyDataSetChanged()
    }
}
