/*
 * Shows Wi-Fi networks in a RecyclerView and reports taps through WifiItemClickListener.
 * onBindViewHolder fills each row's icon, SSID, status text and band tag from one SettingWifiInfo,
 * and clicks map the row's current position back to settingWifiList. The adapter mutates that list
 * in place: updateData replaces it with a DiffUtil pass keyed on ssid, while updateSpecifyWifiInfo
 * and removeSpecifyWifi change single rows found by ssid, each followed by its notify call.
 */
package com.galrenex.nspanelpro.ui.adapter.settings

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.galrenex.nspanelpro.ui.adapter.settings.data.SettingWifiInfo
import com.galrenex.nspanelpro.utils.WifiHelper
import com.veltaFen.R

class SettingWifiAdapter(
    val context: Context,
    var settingWifiList: MutableList<SettingWifiInfo>,
    val clickListener: WifiItemClickListener
) : RecyclerView.Adapter<SettingWifiAdapter.ViewHolder>() {
    interface WifiItemClickListener {
        fun onItemClick(settingWifiInfo: SettingWifiInfo)
    }

    // Below this RSSI the signal is shown as not stable
    private val rssiTooLow = -78;

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val settingWifiImage: ImageView = view.findViewById(R.id.settingWifiImage)
        val settingWifiName: TextView = view.findViewById(R.id.settingWifiName)
        val settingWifiDesc: TextView = view.findViewById(R.id.settingWifiDesc)
        val bandTag: TextView = view.findViewById(R.id.bandTag)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.setting_wifi_item, parent, false)
        val viewHolder = ViewHolder(view)

        // Listeners are attached once per holder, not on each bind. They read the position at
        // click time, so a recycled holder reports the row it now shows, and a tap on any of these
        // views counts.
        viewHolder.itemView.setOnClickListener { handleOnclickViewHolder(viewHolder) }
        viewHolder.settingWifiImage.setOnClickListener { handleOnclickViewHolder(viewHolder) }
        viewHolder.settingWifiName.setOnClickListener { handleOnclickViewHolder(viewHolder) }
        viewHolder.settingWifiDesc.setOnClickListener { handleOnclickViewHolder(viewHolder) }
        return viewHolder
    }

    /**
     * A position outside the list is ignored rather than throwing, for example NO_POSITION (-1)
     * while the row is being removed.
     */
    private fun handleOnclickViewHolder(viewHolder: ViewHolder) {
        val position = viewHolder.bindingAdapterPosition
        Log.i("WifiSettingFragment", "handleOnclickViewHolder(): position: $position")

        if (position == RecyclerView.NO_POSITION || position < 0 || position >= settingWifiList.size) {
            return
        }

        val setting = settingWifiList[position]
        clickListener.onItemClick(setting)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val wifi = settingWifiList[position]
        holder.settingWifiImage.setImageResource(wifi.imageId)
        holder.settingWifiName.text = wifi.ssid

        // For example, rssi -80 on a configured network gives saved plus not stable, rssi -60
        // configured gives only saved, and rssi -60 unconfigured gives null.
        var desc: String?
        if (wifi.rssi<rssiTooLow && wifi.isWifiConfigured) {
            desc = context.getString(R.string.SAVED) + " " + context.getString(R.string.WIFI_SIGNAL_NOT_STABLE)
        } else if (wifi.rssi<rssiTooLow) {
            desc = context.getString(R.string.WIFI_SIGNAL_NOT_STABLE)
        } else if (wifi.isWifiConfigured) {
            desc = context.getString(R.string.SAVED)
        } else {
            desc = null
        }

        // A null description hides the view with GONE, so the row collapses instead of showing an
        // empty line.
        holder.settingWifiDesc.visibility =
            if (desc != null) {
                View.VISIBLE
            } else {
                View.GONE
            }
        holder.settingWifiDesc.text = desc

        // 频段标签
        if (wifi.isDualFreq == true) {
            // 双频
            holder.bandTag.text = "2.4G/5G"
            holder.bandTag.visibility = View.VISIBLE
        } else {
            // 单频
            if (WifiHelper.is5GWifi(wifi.band)) {
                holder.bandTag.text = "5G"
                holder.bandTag.visibility = View.VISIBLE
            } else {
                // Every branch sets both text and visibility, so a recycled holder never keeps the
                // previous row's tag.
                holder.bandTag.text = ""
                holder.bandTag.visibility = View.GONE
            }
        }
    }

    override fun getItemCount() = settingWifiList.size


    fun updateData(newList : List<SettingWifiInfo>) {
        val diffCallback = object : DiffUtil.Callback() {
            override fun getOldListSize(): Int = settingWifiList.size
            override fun getNewListSize(): Int = newList.size

            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                // 判断两个对象是否是同一个数据，用 ssid
                return settingWifiList[oldItemPosition].ssid == newList[newItemPosition].ssid
            }

            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                // 判断数据内容是否相同
                return settingWifiList[oldItemPosition] == newList[newItemPosition]
            }
        }

        // The diff is calculated before clearing because the callback reads settingWifiList as the
        // old list; clearing first would make the old size zero.
        val diffResult = DiffUtil.calculateDiff(diffCallback)
        settingWifiList.clear()
        settingWifiList.addAll(newList)
        diffResult.dispatchUpdatesTo(
            this@SettingWifiAdapter
        )
    }

    /**
     * Only the first entry with a matching ssid is replaced and rebound; if none matches, nothing
     * changes.
     */
    fun updateSpecifyWifiInfo(settingWifiInfo : SettingWifiInfo) {
        var index = -1
        for ((i, setting) in settingWifiList.withIndex()) {
            if (setting.ssid == settingWifiInfo.ssid) {
                index = i
                break;
            }
        }
        if (index != -1) {
            settingWifiList[index] = settingWifiInfo
            notifyItemChanged(index)
        }
    }

    /**
     * Matching uses ==, so a null ssid only matches an entry whose ssid is null; no match is a
     * no-op.
     */
    fun removeSpecifyWifi(ssid: String?) {
        var index = -1
        for ((i, setting) in settingWifiList.withIndex()) {
            if (setting.ssid == ssid) {
                index = i
                break;
            }
        }
        if (index != -1) {
            removeItem(index)
        }
    }

    /**
     * The range check keeps removeAt and notifyItemRemoved from running on an index outside the
     * list.
     */
    private fun removeItem(position: Int) {
        if (position != -1 && position >= 0 && position < settingWifiList.size) {
            settingWifiList.removeAt(position)
            notifyItemRemoved(position)
        }
    }
}
