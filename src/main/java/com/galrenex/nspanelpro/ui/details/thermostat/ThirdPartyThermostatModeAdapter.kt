/*
 * Shows thermostat mode buttons in a RecyclerView from a submitted list of ModeItem and highlights
 * the item whose value equals selectedValue. A click only reports the item's value through
 * onModeSelected. The highlight changes only through setSelectedMode, which rebinds just the old
 * and new rows. Button size comes from a style map picked by screen size and orientation, and it
 * is applied on every bind.
 */
package com.galrenex.nspanelpro.ui.details.thermostat

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.galrenex.common.utils.VersionUtils
import com.galrenex.nspanelpro.ui.manager.version.VersionViewStyle
import com.galrenex.nspanelpro.ui.manager.version.ViewStyleApplier
import com.veltaFen.R

/**
 * 第三方温控 - 模式按钮列表适配器。
 */
class ThirdPartyThermostatModeAdapter(
    private val onModeSelected: (Int) -> Unit,
) : ListAdapter<ThirdPartyThermostatModeAdapter.ModeItem, ThirdPartyThermostatModeAdapter.ModeViewHolder>(DiffCallback) {
    
    /**
     * Stores the selected mode by value, not by position, so it survives list updates; null means
     * nothing is highlighted.
     */
    private var selectedValue: Int? = null
    
    /** 版本适配的样式定义 */
    private val versionStyles: Map<String, List<VersionViewStyle>> =
        VersionUtils.inchHandler(
            {
                // "modeButton" is the only key that bind reads; a null from inchHandler becomes
                // emptyMap(), and bind then applies no size style.
                mapOf("modeButton" to listOf(
                    VersionViewStyle.LayoutSizeStyle(115f, 64f)
                ))
            },
            {
                VersionUtils.orientationHandler(
                    {
                        mapOf("modeButton" to listOf(
                            VersionViewStyle.LayoutSizeStyle(186f, 100f)
                        ))
                    },
                    null
                )
            }
        ) ?: emptyMap()
    
    fun setSelectedMode(value: Int?) {
        // The early return skips pointless rebinds. Otherwise only the affected rows are notified:
        // switching from 2 to 5 rebinds the rows for 2 and 5.
        if (selectedValue == value) return
        val old = selectedValue
        selectedValue = value
        if (old != null) notifyItemByValue(old)
        if (value != null) notifyItemByValue(value)
    }
    
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ModeViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_third_party_mode_button, parent, false)
        return ModeViewHolder(view)
    }
    
    override fun onBindViewHolder(holder: ModeViewHolder, position: Int) {
        val item = getItem(position)
        holder.bind(item)
    }
    
    private fun notifyItemByValue(value: Int) {
        // Finds the row by value in currentList; a value that is not in the list gives -1 and is
        // ignored.
        val index = currentList.indexOfFirst { it.value == value }
        if (index >= 0) notifyItemChanged(index)
    }
    
    data class ModeItem(
        val value: Int,
        val label: String,
    )
    
    inner class ModeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        
        private val container: View = itemView.findViewById(R.id.modeContainer)
        private val label: TextView = itemView.findViewById(R.id.modeLabel)
        
        /**
         * Recycled holders are rebound, so the style, background and listener are set again every
         * time.
         */
        fun bind(item: ModeItem) {
            // 应用版本适配样式
            versionStyles["modeButton"]?.let { styles ->
                ViewStyleApplier.applyStyles(itemView, styles)
            }
            
            label.text = item.label
            
            // 设置选中状态背景
            val isSelected = item.value == selectedValue
            val bgRes = if (isSelected) R.drawable.bg_classic_card_active 
                       else R.drawable.bg_third_party_mode_normal
            container.setBackgroundResource(bgRes)
            
            // Captures this item's value; the highlight changes only when setSelectedMode is
            // called.
            container.setOnClickListener {
                onModeSelected(item.value)
            }
        }
    }
    
    /**
     * value is the row identity; a changed label alone counts as new contents through data-class
     * equality.
     */
    private object DiffCallback : DiffUtil.ItemCallback<ModeItem>() {
        override fun areItemsTheSame(oldItem: ModeItem, newItem: ModeItem): Boolean {
            return oldItem.value == newItem.value
        }
        
        override fun areContentsTheSame(oldItem: ModeItem, newItem: ModeItem): Boolean {
            return oldItem == newItem
        }
    }
}
