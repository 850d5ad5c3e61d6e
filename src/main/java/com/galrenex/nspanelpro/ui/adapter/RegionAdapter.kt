package com.galrenex.nspanelpro.ui.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galrenex.common.setting_config.LocalLanguageManager
import com.galrenex.common.setting_config.data.LocalRegionInfo
import com.veltaFen.R

/** The regions of first-run setup: country and time zone, the chosen one ticked; names in Chinese when the panel speaks it. */
class RegionAdapter(
    private val context: Context,
    private var regionList: List<LocalRegionInfo>,
    private val clickListener: ItemClickListener
) : RecyclerView.Adapter<RegionAdapter.ViewHolder>() {

    interface ItemClickListener {
        fun onItemClick(info: LocalRegionInfo)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val name: TextView = itemView.findViewById(R.id.settingNormalItemName)
        val desc: TextView = itemView.findViewById(R.id.settingNormalItemBottomDesc)
        val tick: ImageView = itemView.findViewById(R.id.settingNormalEndIcon)
    }

    @SuppressLint("NotifyDataSetChanged")
    fun updateData(newList: List<LocalRegionInfo>) {
        regionList = newList
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val holder = ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.setting_normal_item, parent, false))
        holder.itemView.setOnClickListener {
            // The position is read at tap time, so the single listener follows rebinding. During a
            // pending update bindingAdapterPosition is NO_POSITION (-1), and getOrNull drops that
            // tap.
            regionList.getOrNull(holder.bindingAdapterPosition)?.let { clickListener.onItemClick(it) }
        }
        return holder
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val info = regionList[position]
        // The language is checked on every bind. Calling updateData after a language change is
        // enough to switch between the Chinese and English names.
        val chinese = LocalLanguageManager.isChineseLanguage()
        holder.name.text = if (chinese) info.countryZh else info.countryEn
        holder.desc.text = if (chinese) info.displayZh else info.displayEn
        // Always shown, because the time zone line is part of every region row.
        holder.desc.visibility = View.VISIBLE
        // Only the entry whose select flag is set shows the tick; every other row hides it.
        holder.tick.visibility = if (info.select) View.VISIBLE else View.GONE
        holder.tick.setImageResource(R.drawable.common_tick)
    }

    override fun getItemCount(): Int = regionList.size
}
