/*
 * Shows a fixed list of SingleKeyType values as RecyclerView rows, each inflated from the
 * switch_item layout with the same button icon and a localized label for its key type. The row
 * count is the list size, and onBindViewHolder hands the whole list and the position to the
 * holder. The holder picks its key and wires a click that passes that key to the caller's
 * onClickItem callback.
 */
package com.galrenex.nspanelpro.ui.details.button

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.galrenex.common.model.SingleKeyType
import com.veltaFen.R

class ButtonAdapter(
    private val buttonList: List<SingleKeyType>,
    private val onClickItem: (SingleKeyType) -> Unit
) : RecyclerView.Adapter<ButtonAdapter.ButtonViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ButtonViewHolder {
        // attachToRoot is false because the RecyclerView adds the row view itself.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.switch_item, parent, false)
        return ButtonViewHolder(view)
    }

    override fun onBindViewHolder(holder: ButtonViewHolder, position: Int) {
        holder.bind(buttonList, position)
    }

    override fun getItemCount(): Int {
        return buttonList.size
    }

    inner class ButtonViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val ivOutletIcon: ImageView = itemView.findViewById(R.id.ivOutletIcon)
        private val tvOutletStatus: TextView = itemView.findViewById(R.id.tvOutletStatus)

        fun bind(buttonList: List<SingleKeyType>, position: Int) {
            if (buttonList.isEmpty()) return
            val key = buttonList[position]
            tvOutletStatus.text = getButtonText(key)
            ivOutletIcon.setImageResource(R.drawable.ic_button)

            // The listener is set again on every bind, so a recycled row reports the key at its
            // current position, not one it showed earlier.
            itemView.setOnClickListener {
                onClickItem(key)
            }
        }

        private fun getButtonText(key: SingleKeyType): String {
            // Only CLICK, DOUBLE_CLICK and LONG_PRESS get a label; any other SingleKeyType gives
            // an empty row text.
            return when (key) {
                SingleKeyType.CLICK -> itemView.context.getString(R.string.VIRTUAL_DEVICE_SINGLE_TAP)
                SingleKeyType.DOUBLE_CLICK -> itemView.context.getString(R.string.VIRTUAL_DEVICE_DOUBLE_TAP)
                SingleKeyType.LONG_PRESS -> itemView.context.getString(R.string.VIRTUAL_DEVICE_LONG_PRESS)
                else -> ""
            }
        }

    }
}
