package com.galrenex.nspanelpro.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.galrenex.nspanelpro.ui.manager.version.VersionViewStyle
import com.galrenex.nspanelpro.ui.manager.version.ViewStyleApplier
import com.veltaFen.R

/**
 * Adapter of the popup lists: each row is [layoutRes] (itemContainer, item_icon, item_text), styled
 * by the "popupWindowListItem", "popupWindowListItemIcon" and "popupWindowListItemText" entries.
 */
class ListPopupAdapter(
    private val context: Context,
    items: List<PopupItem>,
    private val layoutRes: Int,
    private val versionStyles: Map<String, List<VersionViewStyle>> = emptyMap()
) : BaseAdapter() {

    /**
     * Replaced wholesale by updateData; rows are read by position, so this list decides what
     * getView shows.
     */
    private var items: List<PopupItem> = items

    fun updateData(newItems: List<PopupItem>) {
        items = newItems
        notifyDataSetChanged()
    }

    override fun getCount(): Int = items.size

    override fun getItem(position: Int): PopupItem = items[position]

    /**
     * The id is the row position, so it names a different item after updateData.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // Styles are applied only when a row is first inflated. A recycled convertView keeps the
        // styling it already has. A layout without itemContainer is styled on the row itself.
        val view = convertView ?: LayoutInflater.from(context).inflate(layoutRes, parent, false).also { row ->
            versionStyles["popupWindowListItem"]?.let { ViewStyleApplier.applyStyles(row.findViewById(R.id.itemContainer) ?: row, it) }
            versionStyles["popupWindowListItemIcon"]?.let { ViewStyleApplier.applyStyles(row.findViewById<ImageView>(R.id.item_icon), it) }
            versionStyles["popupWindowListItemText"]?.let { ViewStyleApplier.applyStyles(row.findViewById<TextView>(R.id.item_text), it) }
        }
        val item = items[position]
        val icon = view.findViewById<ImageView>(R.id.item_icon)
        val text = view.findViewById<TextView>(R.id.item_text)
        // A null or empty URL shows the resource icon directly. Otherwise Glide shows the same
        // resource while loading and if loading fails.
        if (item.iconUrl.isNullOrEmpty()) {
            icon.setImageResource(item.icon)
        } else {
            Glide.with(icon).load(item.iconUrl).placeholder(item.icon).error(item.icon).into(icon)
        }
        text.text = item.text
        // A null colour leaves the text colour untouched.
        item.textColor?.let { text.setTextColor(it) }
        return view
    }
}
