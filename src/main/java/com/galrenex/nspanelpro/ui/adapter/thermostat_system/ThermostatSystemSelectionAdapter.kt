/*
 * A generic RecyclerView adapter shows a list of choices as CKTouchableItem rows and marks as
 * selected each row whose getId value equals the stored selectedId. submitList replaces the whole
 * list and redraws every row. setSelectedId redraws only the rows of the old and new selection.
 * The view holder switches between two lazily loaded backgrounds and shows a check icon on a
 * selected row. A click hands the row's own item back to the caller.
 */
package com.galrenex.nspanelpro.ui.adapter.thermostat_system

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.galrenex.nspanelpro.ui.layout.CKTouchableItem
import com.veltaFen.R

class ThermostatSystemSelectionAdapter<T>(
    private val context: Context,
    private val getId: (T) -> String,
    private val getName: (T) -> String,
    private val onItemClick: (T) -> Unit
) : RecyclerView.Adapter<ThermostatSystemSelectionAdapter.SelectionViewHolder>() {

    private val items = mutableListOf<T>()
    /**
     * Null means nothing is selected; an id that matches no item also leaves every row unselected.
     */
    private var selectedId: String? = null

    fun submitList(list: List<T>) {
        items.clear()
        items.addAll(list)
        // The whole list is replaced, so every row is redrawn; selectedId is kept, so an item in
        // the new list with the same id shows as selected.
        notifyDataSetChanged()
    }

    fun setSelectedId(id: String?) {
        // The old id is read before it is overwritten so that its row can be redrawn unselected;
        // e.g. moving from "a" at index 0 to "b" at index 2 rebinds only rows 0 and 2.
        val previousSelectedId = selectedId
        selectedId = id
        if (previousSelectedId != null) {
            // indexOfFirst finds only the first item with that id; -1 means the id is not in the
            // list and nothing is notified.
            val previousIndex = items.indexOfFirst { getId(it) == previousSelectedId }
            if (previousIndex != -1) {
                notifyItemChanged(previousIndex)
            }
        }
        if (id != null) {
            val newIndex = items.indexOfFirst { getId(it) == id }
            if (newIndex != -1) {
                notifyItemChanged(newIndex)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SelectionViewHolder {
        // The left icon and arrow are hidden here, and the right icon is used only as the check
        // mark.
        val selectionView = CKTouchableItem(parent.context).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            setLeftIconVisible(false)
            setRightArrowVisible(false)
        }
        // The holder loads its drawables with the adapter's context, not parent.context.
        return SelectionViewHolder(context, selectionView)
    }

    override fun onBindViewHolder(holder: SelectionViewHolder, position: Int) {
        val item = items[position]
        val itemId = getId(item)
        // Selection is worked out at bind time from the current selectedId, so any notify from
        // setSelectedId picks up the change.
        holder.bind(getName(item), itemId == selectedId) {
            onItemClick(item)
        }
    }

    override fun getItemCount(): Int = items.size

    class SelectionViewHolder(
        private val context: Context,
        private val item: CKTouchableItem
    ) : RecyclerView.ViewHolder(item) {
        /**
         * Each holder loads this drawable only on the first bind that needs it; getDrawable may
         * return null.
         */
        private val selectDrawable: Drawable? by lazy {
            ContextCompat.getDrawable(context, R.drawable.bg_card_select)
        }
        private val unselectDrawable: Drawable? by lazy {
            ContextCompat.getDrawable(context, R.drawable.ck_touchable_bg)
        }

        fun bind(name: String, isSelected: Boolean, onClick: () -> Unit) {
            item.setTitle(name)
            // Visibility is set on every bind because holders are recycled; a row reused from a
            // selected one would otherwise keep its check mark.
            item.setRightIconVisible(isSelected)
            if (isSelected) {
                item.setTouchableBackground(selectDrawable)
                item.setRightIcon(R.drawable.ic_check_white)
                item.setRightIconSize(30, 30)
            } else {
                // Only the background changes here; the right icon's image and size stay as set,
                // but it is hidden above.
                item.setTouchableBackground(unselectDrawable)
            }
            // The listener is replaced on each bind, so a recycled row reports the item it
            // currently shows.
            item.setOnClickListener { onClick() }
        }
    }
}
