/*
 * Shows settings rows in a RecyclerView and forwards taps through SettingItemClickListener. Each
 * row icon depends on both the SettingInfo and the adapter's theme string, so updateData diffs the
 * old and new lists together with the old and new theme. When an entry is unchanged and only the
 * theme differs, the diff emits THEME_PAYLOAD and the payload bind swaps just the icon; any other
 * change takes the full bind. settingList and theme must both be assigned before
 * dispatchUpdatesTo, because every bind it triggers reads them from the adapter.
 */
package com.galrenex.nspanelpro.ui.adapter.settings

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.galrenex.nspanelpro.ui.adapter.settings.data.SettingInfo
import com.galrenex.nspanelpro.utils.setRtlDrawable
import com.veltaFen.R

/**
 * Marker returned as a DiffUtil change payload to request an icon-only rebind.
 */
private const val THEME_PAYLOAD = "THEME_PAYLOAD"

class SettingsAdapter(
    var settingList: MutableList<SettingInfo>,
    var theme:String,
    val clickListener: SettingItemClickListener
) : RecyclerView.Adapter<SettingsAdapter.ViewHolder>() {

    interface SettingItemClickListener {
        fun onItemClick(settingInfo: SettingInfo)
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val settingImage: ImageView = view.findViewById(R.id.settingImage)
        val settingName: TextView = view.findViewById(R.id.settingName)
        val settingDesc: TextView = view.findViewById(R.id.settingDesc)
        val settingRightIcon: ImageView = view.findViewById(R.id.settingRightIcon)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.setting_item, parent, false)
        val viewHolder = ViewHolder(view)

        // All four views use the same lookup, so a tap on the row, name, image or arrow icon
        // selects the entry.
        viewHolder.itemView.setOnClickListener {
            val position = viewHolder.bindingAdapterPosition
            // bindingAdapterPosition can be NO_POSITION during an update, so it is range
            // checked here, like in the Wi-Fi adapter.
            if (position !in settingList.indices) return@setOnClickListener
            val setting = settingList[position]
            clickListener.onItemClick(setting)
        }

        viewHolder.settingName.setOnClickListener {
            val position = viewHolder.bindingAdapterPosition
            if (position !in settingList.indices) return@setOnClickListener
            val setting = settingList[position]
            clickListener.onItemClick(setting)
        }

        viewHolder.settingImage.setOnClickListener {
            val position = viewHolder.bindingAdapterPosition
            if (position !in settingList.indices) return@setOnClickListener
            val setting = settingList[position]
            clickListener.onItemClick(setting)
        }

        viewHolder.settingRightIcon.setOnClickListener {
            val position = viewHolder.bindingAdapterPosition
            if (position !in settingList.indices) return@setOnClickListener
            val setting = settingList[position]
            clickListener.onItemClick(setting)
        }
        return viewHolder
    }

    /**
     * An empty payload list means a full rebind. Otherwise only known payloads act and others are
     * skipped, so name, description and alpha keep their current values.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder,position)
        } else {
            for (payload in payloads) {
                when (payload) {
                    THEME_PAYLOAD ->{
                        val oldPayload = settingList[position]
                        // theme already holds the new value here, because updateData assigns it
                        // before dispatching.
                        holder.settingImage.setImageResource( oldPayload.getImageId(theme) )
                    }
                }
            }
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val setting = settingList[position]

        holder.settingImage.setImageResource(
            setting.getImageId(theme)
        )
        holder.settingName.text = setting.name
        holder.settingDesc.text = setting.desc
        holder.settingRightIcon.setRtlDrawable(R.drawable.common_next_step)

        // Alpha is set in both cases, so a recycled holder does not carry a previous row's
        // dimming.
        holder.itemView.alpha = if(setting.disable)0.5f else 1.0f
    }

    override fun getItemCount() = settingList.size

    fun updateData(
        newList: MutableList<SettingInfo>,
        newTheme: String
    ) {
        // The current list and theme are captured first, since the callback must compare against
        // them after the fields are replaced below.
        val oldList: List<SettingInfo> = this.settingList
        val oldTheme = this.theme

        val diffResult = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize(): Int = oldList.size

            override fun getNewListSize(): Int = newList.size

            // Rows are matched by type, so an entry whose type is unchanged counts as the same row
            // even if other fields differ.
            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                // 比较数据项的类型
                return oldList[oldItemPosition].type == newList[newItemPosition].type
            }

            // Requiring equal themes makes every row count as changed after a theme switch, which
            // is what lets getChangePayload run for it.
            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                // 比较数据项的内容是否相同
                val contentsSame = oldList[oldItemPosition] == newList[newItemPosition]
                val themeSame = (oldTheme == newTheme)
                return contentsSame && themeSame
            }

            // Same entry with a different theme gives THEME_PAYLOAD. A changed entry returns null,
            // and RecyclerView then does a full bind with an empty payload list.
            override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
                // 仅主题变化时只刷新图标
                if (oldList[oldItemPosition] == newList[newItemPosition] && oldTheme != newTheme) {
                    return THEME_PAYLOAD
                }
                return null
            }
        })

        // 更新数据并通知差异
        this@SettingsAdapter.settingList = newList
        this@SettingsAdapter.theme = newTheme
        diffResult.dispatchUpdatesTo(this@SettingsAdapter)
    }

    /**
     * Passes a fresh list of copied entries to updateData with the new theme, so rows whose
     * entries are equal get only the icon refresh.
     */
    fun updateTheme(newTheme: String) {
        // 复制当前数据列表
        val updatedList : MutableList<SettingInfo> = settingList.map { it.copy() }.toMutableList()
        updateData(updatedList, newTheme)
    }

}
