/*
 * Base RecyclerView view holder for cards: bind calls six part hooks in a fixed order, name first
 * and others last, and every hook does nothing here, so a subclass overrides only the parts its
 * card shows.
 */
package com.galrenex.nspanelpro.ui.viewholder.cardvhs

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.galrenex.nspanelpro.ui.viewholder.models.CardItem

open class BaseCardVH(
    itemView: View
) : RecyclerView.ViewHolder(itemView) {

    /** binds every part of the card; subclasses override the parts they show */
    open fun bind(item: CardItem) {
        bindName(item)
        bindFamilyName(item)
        bindDeviceIcon(item)
        bindSceneIcon(item)
        bindEvents(item)
        bindOthers(item)
    }

    /**
     * Empty by default, so calling it resets nothing unless a subclass overrides it.
     */
    open fun clear() = Unit

    open fun bindName(item: CardItem) = Unit
    open fun bindFamilyName(item: CardItem) = Unit
    open fun bindDeviceIcon(item: CardItem) = Unit
    open fun bindSceneIcon(item: CardItem) = Unit
    open fun bindEvents(item: CardItem) = Unit
    open fun bindOthers(item: CardItem) = Unit
}
