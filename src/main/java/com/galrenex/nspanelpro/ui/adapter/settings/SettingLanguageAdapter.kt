/*
 * Shows SettingLanguageInfo items as rows of the shared setting_normal_item layout, marks the
 * ticked entry with a tick icon, and passes taps to the supplied ItemClickListener.
 * onCreateViewHolder sends every tappable view of a row to one handler, which looks up the item by
 * the holder's current position. updateData replaces the list after diffing it by id, and
 * removeSpecifyLanguageInfo drops one entry and notifies the RecyclerView.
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
import com.galrenex.nspanelpro.ui.adapter.settings.data.SettingLanguageInfo
import com.galrenex.nspanelpro.utils.DensityUtils
import com.veltaFen.R

/**
 * updateData reassigns the list and removeItem changes it in place, and both send the matching
 * change notifications. Edits made to the list from elsewhere need their own notify call.
 */
class SettingLanguageAdapter(val context: Context, var settingLanguageInfoList: MutableList<SettingLanguageInfo>, val clickListener: ItemClickListener): RecyclerView.Adapter<SettingLanguageAdapter.ViewHolder>() {
    companion object {
        private const val TAG = "SettingLanguageAdapter"
    }

    /**
     * Looks up the name text and the end icon once for each inflated row, so each bind reuses
     * these references.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val settingLanguageName: TextView = itemView.findViewById(R.id.settingNormalItemName)
        val settingLanguageTickImage: ImageView = itemView.findViewById(R.id.settingNormalEndIcon)
    }

    interface ItemClickListener {
        fun onItemClick(languageInfo: SettingLanguageInfo)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Inflate the layout for each item
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.setting_normal_item, parent, false)
        val viewHolder = ViewHolder(view)
        // Listeners are attached once per holder, not on every bind. The item is found at tap
        // time, so a recycled holder reports the item it shows now. The row, the icon and the name
        // all call the same handler.
        viewHolder.itemView.setOnClickListener {
            handleOnclickViewHolder(viewHolder)
        }
        viewHolder.settingLanguageTickImage.setOnClickListener {
            handleOnclickViewHolder(viewHolder)
        }

        viewHolder.settingLanguageName.setOnClickListener {
            handleOnclickViewHolder(viewHolder)
        }

        return viewHolder
    }

    private fun handleOnclickViewHolder(viewHolder: ViewHolder) {
        // bindingAdapterPosition is NO_POSITION when the holder's item has been removed but layout
        // has not caught up yet. The range check skips such taps, and any index past the list end,
        // instead of throwing.
        val position = viewHolder.bindingAdapterPosition
        Log.i(TAG, "handleOnclickViewHolder(): position: $position")
        if (position == RecyclerView.NO_POSITION || position < 0 || position >= settingLanguageInfoList.size) {
            return
        } else {
            val languageInfo = settingLanguageInfoList[position]
            clickListener.onItemClick(languageInfo)
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Bind data to the views
        val languageInfo = settingLanguageInfoList[position]
        holder.settingLanguageName.text = languageInfo.showWords
        Log.d(TAG, "[onBindViewHolder] languageInfo: $languageInfo")
        // Both branches set visibility because holders are recycled. Without the GONE branch, a
        // row that once showed the tick would keep it for an unticked language.
        if (languageInfo.isTicked) {
            holder.settingLanguageTickImage.visibility = View.VISIBLE
            holder.settingLanguageTickImage.setImageResource(R.drawable.common_tick)
            val layoutParams = holder.settingLanguageTickImage.layoutParams
            // Each time a ticked row is bound, the tick is sized to 42 dp on each side, converted
            // to pixels by DensityUtils.
            layoutParams.width = DensityUtils.dpToPx(context, 42f)
            layoutParams.height = DensityUtils.dpToPx(context, 42f)
            holder.settingLanguageTickImage.layoutParams = layoutParams
        } else {
            holder.settingLanguageTickImage.visibility = View.GONE
        }

    }


    override fun getItemCount(): Int {
        return settingLanguageInfoList.size
    }

    fun updateData(newList: MutableList<SettingLanguageInfo>) {
        // Rows with equal ids count as the same item, so they are moved or updated rather than
        // removed and inserted. The item type's equals decides whether the row needs a rebind.
        val diffCallback = object : DiffUtil.Callback() {
            override fun getOldListSize(): Int = settingLanguageInfoList.size

            override fun getNewListSize(): Int = newList.size

            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                return settingLanguageInfoList[oldItemPosition].id == newList[newItemPosition].id
            }

            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                return settingLanguageInfoList[oldItemPosition] == newList[newItemPosition]
            }
        }

        // The diff is computed while the field still holds the old list. The field is swapped
        // before dispatch so that getItemCount and later binds see the new list. The adapter keeps
        // the list object it was given, not a copy.
        val diffResult = DiffUtil.calculateDiff(diffCallback)
        settingLanguageInfoList = newList
        diffResult.dispatchUpdatesTo(this)
    }

    fun removeSpecifyLanguageInfo(languageIndicator: Int?) {
        // indexOfFirst returns -1 when nothing matches, so an unknown id does nothing. With
        // duplicate ids only the first match is removed. A null argument matches only an item
        // whose id is null.
        val position = settingLanguageInfoList.indexOfFirst { it.id == languageIndicator }
        if (position != -1) {
            removeItem(position)
        }
    }

    private fun removeItem(position: Int) {
        if (position == RecyclerView.NO_POSITION ||position < 0 || position >= settingLanguageInfoList.size) {
            return
        }

        // Removes from the held list object itself. Example: with 5 rows and position 2, the list
        // shrinks to 4. notifyItemRemoved(2) animates the gap, and notifyItemRangeChanged(2, 2)
        // rebinds positions 2 and 3, the rows that moved up.
        settingLanguageInfoList.removeAt(position)
        notifyItemRemoved(position)
        notifyItemRangeChanged(position, settingLanguageInfoList.size - position)
    }
}
