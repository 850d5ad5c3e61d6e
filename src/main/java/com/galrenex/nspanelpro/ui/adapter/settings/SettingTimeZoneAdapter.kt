/*
 * Lists TimeZoneInfo entries in the shared setting_normal_item row: the UTC label on top, the area
 * name below it in Chinese or English, and a tick on the current zone. A tap anywhere in a row
 * goes through one handler, which resolves the item by position and hands it to the
 * ItemClickListener. updateData swaps in a new list through a DiffUtil diff keyed on timeZoneId.
 * removeSpecifyTimeZone removes a single zone with a removal notification.
 */
package com.galrenex.nspanelpro.ui.adapter.settings

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.galrenex.common.model.TimeZoneInfo
import com.galrenex.common.setting_config.LocalLanguageManager
import com.veltaFen.R

/**
 * updateData reassigns settingTimeZoneList and removeItem edits it in place, and each sends its
 * own notifications. Changes made to the list directly need their own notify call.
 */
class SettingTimeZoneAdapter(var settingTimeZoneList: MutableList<TimeZoneInfo>, val clickListener: ItemClickListener): RecyclerView.Adapter<SettingTimeZoneAdapter.ViewHolder>() {

    companion object {
        private const val TAG = "SettingTimeZoneAdapter"
    }

    /**
     * Caches the three views of the row layout that binds and click wiring use.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val settingTimeZoneName: TextView = itemView.findViewById(R.id.settingNormalItemName)
        val settingTimeZoneDesc: TextView = itemView.findViewById(R.id.settingNormalItemBottomDesc)
        val settingTimeZoneTickImage: ImageView = itemView.findViewById(R.id.settingNormalEndIcon)
    }

    interface ItemClickListener {
        fun onItemClick(timeZoneInfo: TimeZoneInfo)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Inflate the layout for each item
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.setting_normal_item, parent, false)
        val viewHolder = ViewHolder(view)
        // One handler serves the row, the tick, the name and the description, so the same zone is
        // reported wherever the row is tapped. The handler reads the position at tap time, which
        // keeps it correct after the holder is recycled.
        viewHolder.itemView.setOnClickListener {
            handleOnclickViewHolder(viewHolder)
        }
        viewHolder.settingTimeZoneTickImage.setOnClickListener {
            handleOnclickViewHolder(viewHolder)
        }

        viewHolder.settingTimeZoneName.setOnClickListener {
            handleOnclickViewHolder(viewHolder)
        }

        viewHolder.settingTimeZoneDesc.setOnClickListener {
            handleOnclickViewHolder(viewHolder)
        }

        return viewHolder
    }

    private fun handleOnclickViewHolder(viewHolder: ViewHolder) {
        // A tap that arrives while the holder's item is being removed gives NO_POSITION. Such
        // taps, and positions outside the current list, are ignored rather than indexing out of
        // bounds.
        val position = viewHolder.bindingAdapterPosition
        Log.i(TAG, "handleOnclickViewHolder(): position: $position")
        if (position == RecyclerView.NO_POSITION || position < 0 || position >= settingTimeZoneList.size) {
            return
        } else {
            val locationInfo = settingTimeZoneList[position]
            clickListener.onItemClick(locationInfo)
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Bind data to the views
        val timeZoneInfo = settingTimeZoneList[position]
        // The GONE branch clears a tick that a recycled holder may still show from an earlier
        // current zone.
        if (timeZoneInfo.isCurrentTimeZone) {
            holder.settingTimeZoneTickImage.visibility = View.VISIBLE
            holder.settingTimeZoneTickImage.setImageResource(R.drawable.common_tick)
        } else {
            holder.settingTimeZoneTickImage.visibility = View.GONE
        }
        holder.settingTimeZoneName.text = timeZoneInfo.utcZone
        // Visibility is set on every bind because the shared layout's description may not be
        // visible by default.
        holder.settingTimeZoneDesc.visibility = View.VISIBLE
        // The language is checked on every bind, so rows bound after a language switch show the
        // matching area name.
        holder.settingTimeZoneDesc.text =
            if (LocalLanguageManager.isChineseLanguage()) timeZoneInfo.areaNameCn else timeZoneInfo.areaNameEn
    }


    override fun getItemCount(): Int {
        return settingTimeZoneList.size
    }

    fun updateData(newList: MutableList<TimeZoneInfo>) {
        // Rows are matched by timeZoneId. Matched rows whose items are not equal by the type's
        // equals are rebound.
        val diffCallback = object : DiffUtil.Callback() {
            override fun getOldListSize(): Int = settingTimeZoneList.size

            override fun getNewListSize(): Int = newList.size

            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                return settingTimeZoneList[oldItemPosition].timeZoneId == newList[newItemPosition].timeZoneId
            }

            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                return settingTimeZoneList[oldItemPosition] == newList[newItemPosition]
            }
        }

        // The diff runs against the old list before the field is reassigned. Dispatch comes after
        // the swap so the RecyclerView reads the new size and items. The new list is held by
        // reference.
        val diffResult = DiffUtil.calculateDiff(diffCallback)
        settingTimeZoneList = newList
        diffResult.dispatchUpdatesTo(this)
    }

    fun removeSpecifyTimeZone(timeZoneId: String?) {
        // No matching id leaves the list untouched. Only the first match is removed. A null id
        // matches only an entry whose timeZoneId is null.
        val position = settingTimeZoneList.indexOfFirst { it.timeZoneId == timeZoneId }
        if (position != -1) {
            removeItem(position)
        }
    }

    private fun removeItem(position: Int) {
        if (position == RecyclerView.NO_POSITION ||position < 0 || position >= settingTimeZoneList.size) {
            return
        }

        // The removal shifts every later entry down one index. The range change rebinds them, for
        // example with 6 zones and position 4 it rebinds position 4 only, since 5 remain.
        settingTimeZoneList.removeAt(position)
        notifyItemRemoved(position)
        notifyItemRangeChanged(position, settingTimeZoneList.size - position)
    }
}
