/*
 * Returns renderCommon as a function reference bound to this holder.
 */
package com.galrenex.nspanelpro.ui.viewholder

private fun MainViewHolder.renderCommonFunc() = (this::renderCommon)
