/*
 * Shows a list of air-conditioner modes and marks the one whose type equals selectedMode with its
 * selected icon. Clicking a row only reports that mode's type through onModeSelected. The
 * highlight moves only when the caller then calls updateSelectedMode, which rebinds the old row
 * and the new one.
 */
package com.galrenex.nspanelpro.ui.details.air_condition

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.veltaFen.R

class ModeAdapter(
    private val modes: List<MediaAirConditionActivity.ModeItem>,
    private val onModeSelected: (String) -> Unit
) : RecyclerView.Adapter<ModeAdapter.ModeViewHolder>() {

    /**
     * Starts as "auto", so if no mode has that type, no row is highlighted at first.
     */
    private var selectedMode: String = "auto"

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ModeViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_mode, parent, false)
        return ModeViewHolder(view)
    }

    override fun onBindViewHolder(holder: ModeViewHolder, position: Int) {
        holder.bind(modes[position])
    }

    override fun getItemCount(): Int = modes.size

    fun updateSelectedMode(mode: String) {
        // The old value must be captured before it is overwritten so its row can be found. For
        // example, changing from modes[0] to modes[2] rebinds rows 0 and 2.
        val prevSelected = selectedMode
        selectedMode = mode
        // Refresh both the previously selected and the newly selected item
        notifyItemChanged(modes.indexOfFirst { it.type == prevSelected })
        notifyItemChanged(modes.indexOfFirst { it.type == mode })
    }

    inner class ModeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val icon: ImageView = itemView.findViewById(R.id.mode_icon)
        private val text: TextView = itemView.findViewById(R.id.mode_text)

        fun bind(item: MediaAirConditionActivity.ModeItem) {
            // The icon is chosen against selectedMode at bind time, so only a rebind changes it.
            icon.setImageResource(if (item.type == selectedMode) item.selectedIconRes else item.iconRes)
            text.text = item.text
            // The listener is set again on each bind, so a recycled view reports the item it
            // currently shows.
            itemView.setOnClickListener { onModeSelected(item.type) }
        }
    }
}
