/*
 * Shows dndModeIcon only while the DndState is active, otherwise sets it GONE.
 */
package com.galrenex.nspanelpro.ui.viewholder

import android.view.View
import com.galrenex.common.model.DndState

private fun MainViewHolder.applyDndState(state: DndState) {
    dndModeIcon.visibility = if (state.active) View.VISIBLE else View.GONE
}
