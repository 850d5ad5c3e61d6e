/*
 * Returns renderThing as a function reference bound to this holder.
 */
package com.galrenex.nspanelpro.ui.viewholder

private fun MainViewHolder.renderThingFunc() = (this::renderThing)
