/*
 * Shows Matter fabric records in a RecyclerView, one CKTouchableItem row per fabric. Lists arrive
 * through ListAdapter's submitList, and DiffCallback matches old and new rows by
 * compressedFabricId, then compares whole entities to decide which rows to rebind. Each row takes
 * its icon from vendorId via getFabricIcon, its title from the shared UI delegate and its subtitle
 * from the label. Row taps and right-side remove taps are passed to two optional listeners.
 */
package com.galrenex.nspanelpro.ui.adapter.matter_bridge

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.galrenex.common.db.entity.FabricEntity
import com.galrenex.common.ui_delegate.CommonUIDelegateManager
import com.galrenex.nspanelpro.ui.layout.CKTouchableItem
import com.veltaFen.R

class MatterFabricListAdapter :
    ListAdapter<FabricEntity, MatterFabricListAdapter.FabricViewHolder>(DiffCallback()) {

    /**
     * The click lambdas read this field when a tap happens, not at bind time, so a listener set
     * later still reaches rows already shown; while it is null, taps do nothing.
     */
    private var onFabricClickListener: ((FabricEntity) -> Unit)? = null
    private var onRemoveClickListener: ((FabricEntity) -> Unit)? = null

    fun setOnFabricClickListener(listener: (FabricEntity) -> Unit) {
        onFabricClickListener = listener
    }

    fun setOnRemoveClickListener(listener: (FabricEntity) -> Unit) {
        onRemoveClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FabricViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_matter_fabric, parent, false)
        return FabricViewHolder(view)
    }

    override fun onBindViewHolder(holder: FabricViewHolder, position: Int) {
        val item = getItem(position)
        holder.bind(item)
    }

    inner class FabricViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(fabric: FabricEntity) {
            // The cast requires the root of item_matter_fabric to be a CKTouchableItem; any other
            // root throws ClassCastException here.
            val itemLayout = itemView as CKTouchableItem

            // 设置左侧图标
            val iconRes = getFabricIcon(fabric.vendorId)
            itemLayout.setLeftIcon(iconRes)

            // 设置第一行标题
            val title = CommonUIDelegateManager.getDelegate()?.getFabricName(fabric.vendorId)
            // When no delegate is registered, getDelegate() yields null and setTitle receives a
            // null title.
            itemLayout.setTitle(title)

            // 设置第二行副标题
            itemLayout.setSubTitle(fabric.label)

            // 设置右侧删除按钮点击事件
            itemLayout.setOnRightDescClickListener {
                onRemoveClickListener?.invoke(fabric)
            }

            // 设置整个 item 的点击事件
            itemLayout.setOnClickListener {
                onFabricClickListener?.invoke(fabric)
            }
        }
    }

    /**
     * 根据 VendorId 映射对应的图标资源 ID
     */
    private fun getFabricIcon(vendorId: String): Int {
        // Matching is by exact string, so any vendorId not listed below gets icon_other_device.
        return when (vendorId) {
            "24582" -> R.drawable.icon_google_home
            "4937" -> R.drawable.icon_apple_home
            "4362" -> R.drawable.icon_smart_things
            "4631" -> R.drawable.icon_amazon_alexa
            else -> R.drawable.icon_other_device
        }
    }

    private class DiffCallback : DiffUtil.ItemCallback<FabricEntity>() {
        override fun areItemsTheSame(
            oldItem: FabricEntity,
            newItem: FabricEntity
        ): Boolean {
            // Same compressedFabricId means same row, so a changed label shows as an in-place
            // update rather than a removal plus an insertion.
            return oldItem.compressedFabricId == newItem.compressedFabricId
        }

        override fun areContentsTheSame(
            oldItem: FabricEntity,
            newItem: FabricEntity
        ): Boolean {
            // Uses FabricEntity's equals; a false result makes the row rebind with the new entity.
            return oldItem == newItem
        }
    }
}
