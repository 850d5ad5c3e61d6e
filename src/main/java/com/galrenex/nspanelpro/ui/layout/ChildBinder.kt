/*
 * Callback that fills one CKTouchableItem row from a data item and its index.
 */
package com.galrenex.nspanelpro.ui.layout

fun interface ChildBinder<T> {
    fun bind(itemView: CKTouchableItem, item: T, index: Int)
}
