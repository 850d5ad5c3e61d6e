/*
 * Drives a RecyclerView list for picking one execution target for a thermostat system: a "none"
 * row, a single-channel device, or one channel of a multi-channel device. submitList replaces
 * every row, and setSelected stores the choice and redraws only the rows that lose and gain it,
 * through refresh. onBindViewHolder reads the shared selected value to decide which row or channel
 * shows the check icon and the select background. Clicks only go out through the constructor
 * callbacks, so the caller must call setSelected, or submitList for expanded changes, before
 * anything on screen changes. None and single rows share one holder type, and multi-channel rows
 * use a foldable item.
 */
package com.galrenex.nspanelpro.ui.adapter.thermostat_system

import android.content.Context
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.galrenex.nspanelpro.models.ThermostatSystemExecDeviceChannelItem
import com.galrenex.nspanelpro.models.ThermostatSystemExecDeviceItem
import com.galrenex.nspanelpro.ui.layout.CKFoldTouchableItem
import com.galrenex.nspanelpro.ui.layout.CKTouchableItem
import com.galrenex.nspanelpro.ui.layout.ChildBinder
import com.galrenex.nspanelpro.ui.layout.ParentBinder
import com.veltaFen.R

class ThermostatSystemExecDeviceAdapter(
    private val context: Context,
    private val onNoneClick: () -> Unit,
    private val onSingleClick: (String) -> Unit,
    private val onToggle: (String) -> Unit,
    private val onChannelClick: (String, Int) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Child carries an outlet next to the device id, so that one channel inside a multi-channel
     * device can be chosen on its own.
     */
    sealed class SelectedTarget {
        object None : SelectedTarget()
        data class Single(val deviceId: String) : SelectedTarget()
        data class Child(val deviceId: String, val outlet: Int) : SelectedTarget()
    }

    private val items = mutableListOf<ThermostatSystemExecDeviceItem>()
    /**
     * Null means no choice at all, unlike None, which checks the "none" row; refresh ignores null,
     * so no row is redrawn for it.
     */
    internal var selected: SelectedTarget? = null

    /**
     * Lazy, so each drawable is loaded once on first bind and the same instance is then set as the
     * background of every selected or unselected view.
     */
    private val selectDrawable by lazy { ContextCompat.getDrawable(context, R.drawable.bg_card_select) }
    private val unselectDrawable by lazy { ContextCompat.getDrawable(context, R.drawable.ck_touchable_bg) }

    /**
     * The entries are copied into the adapter's own list, and every row is rebound, which is how a
     * changed expanded flag reaches the fold views.
     */
    fun submitList(list: List<ThermostatSystemExecDeviceItem>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Both the old and the new target are refreshed so the old row loses its check; for example,
     * going from Single("a") to Child("b", 2) redraws the row of "a" and the multi-channel row of
     * "b".
     */
    fun setSelected(target: SelectedTarget?) {
        val old = selected
        selected = target
        refresh(old)
        refresh(target)
    }

    // Redraws the row that belongs to the given selection, if any
    private fun refresh(t: SelectedTarget?) {
        // A Child maps to its parent multi-channel row, because channels are drawn inside it, and
        // rebinding that row redraws all its channels; only the first matching row is used.
        val pos = when (t) {
            is SelectedTarget.Single -> items.indexOfFirst { it is ThermostatSystemExecDeviceItem.SingleChannel && it.id == t.deviceId }
            is SelectedTarget.Child -> items.indexOfFirst { it is ThermostatSystemExecDeviceItem.MultiChannel && it.id == t.deviceId }
            SelectedTarget.None -> items.indexOfFirst { it is ThermostatSystemExecDeviceItem.None }
            null -> -1
        }
        // -1 is returned when no row matches, such as a device absent from the current list or a
        // null target, and then nothing is redrawn.
        if (pos != -1) notifyItemChanged(pos)
    }

    companion object {
        private const val TYPE_NONE = 0
        private const val TYPE_SINGLE = 1
        private const val TYPE_MULTI = 2
    }

    override fun getItemViewType(position: Int): Int = when (items[position]) {
        is ThermostatSystemExecDeviceItem.None -> TYPE_NONE
        is ThermostatSystemExecDeviceItem.SingleChannel -> TYPE_SINGLE
        is ThermostatSystemExecDeviceItem.MultiChannel -> TYPE_MULTI
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        when (viewType) {
            // None and SingleChannel share SingleViewHolder because both are a plain title row
            // with an optional check.
            TYPE_NONE, TYPE_SINGLE -> SingleViewHolder(
                CKTouchableItem(parent.context).apply {
                    layoutParams = RecyclerView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    setLeftIconVisible(false)
                    setRightArrowVisible(false)
                }
            )
            else -> MultiViewHolder(
                CKFoldTouchableItem(parent.context).apply {
                    layoutParams = RecyclerView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                }
            )
        }

    /**
     * The as? casts skip binding if a holder of the wrong type arrives instead of throwing.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (val item = items[position]) {
            is ThermostatSystemExecDeviceItem.None -> {
                (holder as? SingleViewHolder)?.bind(
                    context.getString(R.string.THERMOSTAT_NONE),
                    selected is SelectedTarget.None
                ) { onNoneClick() }
            }

            is ThermostatSystemExecDeviceItem.SingleChannel -> {
                (holder as? SingleViewHolder)?.bind(
                    item.name,
                    selected is SelectedTarget.Single && (selected as SelectedTarget.Single).deviceId == item.id
                ) { onSingleClick(item.id) }
            }

            is ThermostatSystemExecDeviceItem.MultiChannel -> {
                (holder as? MultiViewHolder)?.let { multiHolder ->
                    val child = selected as? SelectedTarget.Child
                    multiHolder.bind(item, child)
                    // The parent click only reports the device id; the fold state comes from
                    // item.expanded, so it changes only after the caller resubmits the list.
                    multiHolder.foldItem.onParentClick = { onToggle(item.id) }
                    multiHolder.foldItem.bind(
                        children = item.channels,
                        expanded = item.expanded,
                        parentBinder = ParentBinder { parent, _ -> parent.setTitle(item.name) },
                        childBinder = ChildBinder<ThermostatSystemExecDeviceChannelItem> { childView, ch, _ ->
                            childView.setTitle(ch.name)
                            // child.outlet is read only after the device id matched, which also
                            // proves child is non-null; with Child("dev1", 2), only the outlet-2
                            // channel of row "dev1" is checked.
                            val isChSelected = child?.deviceId == item.id && child.outlet == ch.outlet
                            childView.setRightIconVisible(isChSelected)
                            if (isChSelected) {
                                // A background is set in both branches because a recycled child
                                // view would otherwise keep the look of its last binding.
                                childView.setTouchableBackground(selectDrawable)
                                childView.setRightIcon(R.drawable.ic_check_white)
                                childView.setRightIconSize(30, 30)
                            } else {
                                childView.setTouchableBackground(unselectDrawable)
                            }
                        },
                        onChildClick = { ch, _ ->
                            onChannelClick(item.id, ch.outlet)
                        }
                    )
                }
            }
        }
    }

    override fun getItemCount(): Int = items.size

    inner class SingleViewHolder(private val item: CKTouchableItem) :
        RecyclerView.ViewHolder(item) {

        /**
         * Every visual property is set in both branches, and the click listener is replaced on
         * each bind, so a reused row never shows an old check or fires an old callback.
         */
        fun bind(title: String, isSelected: Boolean, onClick: () -> Unit) {
            item.apply {
                setTitle(title)
                setRightIconVisible(isSelected)
                if (isSelected) {
                    setTouchableBackground(selectDrawable)
                    setRightIcon(R.drawable.ic_check_white)
                    setRightIconSize(30, 30)
                } else {
                    setTouchableBackground(unselectDrawable)
                }
                setOnClickListener { onClick() }
            }
        }
    }

    /**
     * foldItem is public so onBindViewHolder can assign onParentClick and rebind it directly.
     */
    inner class MultiViewHolder(val foldItem: CKFoldTouchableItem) :
        RecyclerView.ViewHolder(foldItem) {

        fun bind(item: ThermostatSystemExecDeviceItem.MultiChannel, selected: SelectedTarget.Child?) {
            foldItem.apply {
                bind(
                    children = item.channels,
                    expanded = item.expanded,
                    parentBinder = ParentBinder { parent, _ -> parent.setTitle(item.name) },
                    childBinder = ChildBinder<ThermostatSystemExecDeviceChannelItem> { child, ch, _ ->
                        child.setTitle(ch.name)
                        // The selected parameter here is the Child passed in, not the adapter's
                        // field, so only a channel selection can check a channel.
                        val isChSelected = selected?.deviceId == item.id && selected.outlet == ch.outlet
                        child.setRightIconVisible(isChSelected)
                        if (isChSelected) {
                            child.setRightIcon(R.drawable.ic_check_white)
                            child.setRightIconSize(30, 30)
                            child.setTouchableBackground(selectDrawable)
                        } else {
                            child.setTouchableBackground(unselectDrawable)
                        }
                    },
                    onChildClick = { ch, _ ->
                        onChannelClick(item.id, ch.outlet)
                    }
                )
            }
        }
    }
}
