package com.galrenex.nspanelpro.ui.toplayer.app_list

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.galrenex.nspanelpro.ui.layout.CKTouchableItem
import com.galrenex.nspanelpro.ui.manager.version.VersionViewStyle
import com.galrenex.nspanelpro.ui.manager.version.ViewStyleApplier
import com.veltaFen.R

/** Rows of installed apps; the current launch app carries the tick. */
class LaunchAppItemAdapter(
    private val items: List<LaunchAppItemData>,
    private val onItemClick: (Int, LaunchAppItemData) -> Unit,
    private val versionStyles: Map<String, List<VersionViewStyle>> = emptyMap()
) : RecyclerView.Adapter<LaunchAppItemAdapter.ViewHolder>() {

    class ViewHolder(val item: CKTouchableItem) : RecyclerView.ViewHolder(item)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val item = CKTouchableItem(parent.context).apply {
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            setRightArrowVisible(false)
            // The tick is set once per row and only shown or hidden in onBindViewHolder.
            setRightIcon(R.drawable.tc_ic_select)
        }
        /**
         * Only the "container" styles are used, applied once per created row; recycled rows keep
         * them.
         */
        versionStyles["container"]?.let { ViewStyleApplier.applyStyles(item.containerView, it) }
        return ViewHolder(item)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = items[position]
        holder.item.setTitle(data.titleText)
        holder.item.getLeftIcon().setImageDrawable(data.appLogo)
        // The tick follows isCurrent at bind time; changing isCurrent needs a notify to redraw the
        // row.
        holder.item.setRightIconVisible(data.isCurrent)
        // The position is read at click time, so it follows moves, but it is NO_POSITION (-1) if
        // the row was removed and the layout has not yet updated.
        holder.item.setOnClickListener { onItemClick(holder.bindingAdapterPosition, data) }
    }

    override fun getItemCount(): Int = items.size
}
