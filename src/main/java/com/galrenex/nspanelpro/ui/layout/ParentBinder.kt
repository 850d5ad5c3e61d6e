/*
 * Callback that binds a CKTouchableItem for its expanded or collapsed state.
 */
package com.galrenex.nspanelpro.ui.layout

fun interface ParentBinder {
    fun bind(itemView: CKTouchableItem, expanded: Boolean)
}
