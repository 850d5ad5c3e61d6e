/*
 * Shows a list of PeripheralModelInfo entries as settings rows, each with the name (or the id when
 * the name is null), a tick when connected and an info icon when bonded. A row click is turned
 * back into an entry through the holder's current position and passed to the ItemClickListener
 * with a click type. updateData replaces settingBleList by diffing old against new, and
 * removeSpecifyBle shrinks it in place; both notify the RecyclerView.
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
import com.galrenex.common.ble.data.PeripheralModelInfo
import com.veltaFen.R

class SettingBluetoothAdapter(
    var settingBleList: MutableList<PeripheralModelInfo>, val clickListener: ItemClickListener
) : RecyclerView.Adapter<SettingBluetoothAdapter.ViewHolder>() {
    companion object {
        private const val TAG = "SettingBluetoothAdapter"
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val settingBleItemName: TextView = view.findViewById(R.id.settingNormalItemName)
        val settingBleInfoImage: ImageView = view.findViewById(R.id.settingNormalEndIcon)
        val settingBleTickImage: ImageView = view.findViewById(R.id.settingNormalSecondEndIcon)
    }

    /**
     * INFO is sent only for taps on the end icon; taps on the row, the name or the tick send
     * NORMAL.
     */
    enum class ItemClickType {
        INFO, NORMAL
    }

    interface ItemClickListener {
        fun onItemClick(info: PeripheralModelInfo, clickType: ItemClickType)
    }

    /**
     * Listeners are set once per holder, not on each bind, so they look up the entry at click time
     * instead of keeping a position that recycling would make stale.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.setting_normal_item, parent, false)
        val viewHolder = ViewHolder(view)
        view.setOnClickListener {
            handleOnclickViewHolder(viewHolder)
        }
        viewHolder.settingBleItemName.setOnClickListener {
            handleOnclickViewHolder(viewHolder)
        }
        viewHolder.settingBleInfoImage.setOnClickListener {
            handleOnclickViewHolder(viewHolder, ItemClickType.INFO)
        }
        viewHolder.settingBleTickImage.setOnClickListener {
            handleOnclickViewHolder(viewHolder)
        }

        return viewHolder
    }

    private fun handleOnclickViewHolder(viewHolder: ViewHolder, type: ItemClickType = ItemClickType.NORMAL) {
        val position = viewHolder.bindingAdapterPosition
        Log.i(TAG, "handleOnclickViewHolder(): position: $position")
        // The bounds check drops a click on a holder whose position is NO_POSITION or no longer
        // within the list, so the listener never gets an index past the end.
        if (position != RecyclerView.NO_POSITION && position >= 0 && position < settingBleList.size) {
            val info = settingBleList[position]
            clickListener.onItemClick(info, type)
        }
    }

    /**
     * Both branches set visibility because holders are reused; otherwise a tick left from a
     * connected entry would stay visible on a disconnected one.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val info = settingBleList[position]
        if (info.connected) {
            holder.settingBleTickImage.visibility = View.VISIBLE
            holder.settingBleTickImage.setImageResource(R.drawable.common_tick)
        } else {
            holder.settingBleTickImage.visibility = View.GONE
        }

        if (info.bonded) {
            holder.settingBleInfoImage.visibility = View.VISIBLE
        } else {
            holder.settingBleInfoImage.visibility = View.GONE
        }

        holder.settingBleItemName.text = info.name ?: info.id
    }

    override fun getItemCount() = settingBleList.size

    /**
     * Rows count as the same entry when their ids match, and they are rebound when equals fails.
     * The diff runs while settingBleList still holds the old list, and the swap must come before
     * dispatchUpdatesTo because the rebinds it triggers read settingBleList.
     */
    fun updateData(newList: MutableList<PeripheralModelInfo>) {
        val diffResult = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize(): Int {
                return settingBleList.size
            }

            override fun getNewListSize(): Int {
                return newList.size
            }

            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                return settingBleList[oldItemPosition].id == newList[newItemPosition].id
            }

            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                return settingBleList[oldItemPosition] == newList[newItemPosition]
            }
        })

        settingBleList = newList
        diffResult.dispatchUpdatesTo(this@SettingBluetoothAdapter)
    }

    /**
     * Removes only the first entry whose id equals the argument; an id that is not found leaves
     * the list and the view unchanged.
     */
    fun removeSpecifyBle(id: String?) {
        var position = -1
        for ((index, each) in this.settingBleList.withIndex()) {
            if (each.id == id) {
                position = index
                break
            }
        }
        if (position != -1) {
            // remove it when special ble is found
            removeItem(position)
        }
    }

    /**
     * After the removal, the rows from position to the end are rebound: with 5 entries and
     * position 1, the list drops to 4 and the range is (1, 3).
     */
    private fun removeItem(position: Int) {
        if (position != RecyclerView.NO_POSITION && position >= 0 && position < settingBleList.size) {
            settingBleList.removeAt(position) // 从数据集中移除数据
            notifyItemRemoved(position)    // 通知适配器数据集发生变化
            // 如果移除了中间的某项，需要更新后面的位置
            notifyItemRangeChanged(position, settingBleList.size - position)
        }
    }
}
