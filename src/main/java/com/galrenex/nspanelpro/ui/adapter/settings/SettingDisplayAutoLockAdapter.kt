/*
 * Shows a list of SettingAutoLockInfo choices as settings rows, with the label built by
 * SettingUtil from each lockTime and a 42dp tick on the entry marked isTickedLock. A click on the
 * row, label or tick looks up the entry at the holder's current position and passes it to the
 * ItemClickListener. updateData swaps in a new list through a DiffUtil pass keyed on lockTime, and
 * removeSpecifyAutoLockInfo removes a single entry in place. Both paths send RecyclerView
 * notifications so rows match settingAutoLockInfoList.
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
import com.galrenex.nspanelpro.ui.adapter.settings.data.SettingAutoLockInfo
import com.galrenex.nspanelpro.utils.DensityUtils
import com.galrenex.nspanelpro.utils.SettingUtil
import com.veltaFen.R

class SettingDisplayAutoLockAdapter(
    val context: Context,
    var settingAutoLockInfoList: MutableList<SettingAutoLockInfo>,
    val clickListener: ItemClickListener
) : RecyclerView.Adapter<SettingDisplayAutoLockAdapter.ViewHolder>() {
    companion object {
        private const val TAG = "SettingDisplayAutoLockAdapter"
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val settingAutoLockName: TextView = view.findViewById(R.id.settingNormalItemName)
        val settingAutoLockTickImage: ImageView = view.findViewById(R.id.settingNormalEndIcon)
    }

    interface ItemClickListener {
        fun onItemClick(info: SettingAutoLockInfo)
    }

    /**
     * Listeners are attached once when the holder is created and read the position only at click
     * time, so a recycled holder still reports the entry it currently shows.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.setting_normal_item, parent, false)
        val viewHolder = ViewHolder(view)
        view.setOnClickListener {
            handleOnclickViewHolder(viewHolder)
        }
        viewHolder.settingAutoLockTickImage.setOnClickListener {
            handleOnclickViewHolder(viewHolder)
        }

        viewHolder.settingAutoLockName.setOnClickListener {
            handleOnclickViewHolder(viewHolder)
        }

        return viewHolder
    }

    private fun handleOnclickViewHolder(viewHolder: ViewHolder) {
        val position = viewHolder.bindingAdapterPosition
        Log.i(TAG, "handleOnclickViewHolder(): position: $position")
        // A click that comes after the row was removed, or after the list shrank, yields
        // NO_POSITION or an out-of-range index and is dropped without calling the listener.
        if (position != RecyclerView.NO_POSITION && position >= 0 && position < settingAutoLockInfoList.size) {
            val info = settingAutoLockInfoList[position]
            clickListener.onItemClick(info)
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val info = settingAutoLockInfoList[position]
        holder.settingAutoLockName.text = SettingUtil.getAutoLockDescByAutoLockTime(context, info.lockTime)
        Log.d(TAG, "[onBindViewHolder] autoLockInfo: $info")

        // The else branch must hide the tick because holders are reused; the size is set only when
        // ticked, since a GONE view takes no space.
        if (info.isTickedLock) {
            holder.settingAutoLockTickImage.visibility = View.VISIBLE
            holder.settingAutoLockTickImage.setImageResource(R.drawable.common_tick)
            // reset width height here
            holder.settingAutoLockTickImage.layoutParams = holder.settingAutoLockTickImage.layoutParams.apply {
                width = DensityUtils.dpToPx(context, 42f)
                height = DensityUtils.dpToPx(context, 42f)
            }
        } else {
            holder.settingAutoLockTickImage.visibility = View.GONE
        }
    }

    override fun getItemCount() = settingAutoLockInfoList.size

    /**
     * lockTime acts as the identity of an entry, so two entries with the same lockTime are treated
     * as one row. settingAutoLockInfoList must still be the old list while the diff runs, and it
     * must be replaced before dispatchUpdatesTo so that rebinding reads the new entries.
     */
    fun updateData(newList: MutableList<SettingAutoLockInfo>) {
        val diffResult = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize(): Int {
                return settingAutoLockInfoList.size
            }

            override fun getNewListSize(): Int {
                return newList.size
            }

            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                return settingAutoLockInfoList[oldItemPosition].lockTime == newList[newItemPosition].lockTime
            }

            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                return settingAutoLockInfoList[oldItemPosition] == newList[newItemPosition]
            }
        })

        // The caller's list object is kept as is, so later removals through removeItem also change
        // that list.
        settingAutoLockInfoList = newList
        diffResult.dispatchUpdatesTo(this@SettingDisplayAutoLockAdapter)
    }

    /**
     * The argument is compared with lockTime, not with a separate id field, and only the first
     * matching entry is removed.
     */
    fun removeSpecifyAutoLockInfo(id: Int?) {
        var position = -1
        for ((index, each) in this.settingAutoLockInfoList.withIndex()) {
            if (each.lockTime == id) {
                position = index
                break
            }
        }
        if (position != -1) {
            // remove it when special auto lock is found
            removeItem(position)
        }
    }

    /**
     * The range is counted on the shortened list: with 4 entries and position 2, one is removed,
     * size becomes 3, and rows 2 to 2 are rebound.
     */
    private fun removeItem(position: Int) {
        if (position != RecyclerView.NO_POSITION && position >= 0 && position < settingAutoLockInfoList.size) {
            settingAutoLockInfoList.removeAt(position) // remove from list
            notifyItemRemoved(position)    // notify item removed
            // when a middle item is removed, let listener know to update position
            notifyItemRangeChanged(position, settingAutoLockInfoList.size - position)
        }
    }
}
