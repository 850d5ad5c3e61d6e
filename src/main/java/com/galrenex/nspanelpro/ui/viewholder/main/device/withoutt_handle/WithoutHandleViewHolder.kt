/*
 * Grid view holder whose container ignores clicks, with a companion table giving each of three
 * GridConfig screen types the layout for every slot of a three-by-three grid.
 */
package com.galrenex.nspanelpro.ui.viewholder.main.device.withoutt_handle

import android.content.Context
import android.view.View
import com.galrenex.nspanelpro.config.GridConfig
import com.galrenex.nspanelpro.ui.viewholder.main.device.BaseThingGridViewHolder
import com.veltaFen.R

class WithoutHandleViewHolder(context: Context, container: View) : BaseThingGridViewHolder(context, container) {

    init {
        // Clicks are switched off on the container at construction, so the cell itself is not a
        // click target.
        container.isClickable = false
    }

    companion object {
        private const val TAG = "WithoutHandleViewHolder"
        /**
         * All three screen types share one table: three rows of three slots, seven filled with
         * main_thing_common and the last two of the third row null.
         */
        val screenLayoutMap = mapOf(
            GridConfig.ScreenType.NsPanelPro120Vertical to listOf(
                listOf(R.layout.main_thing_common, R.layout.main_thing_common, R.layout.main_thing_common),
                listOf(R.layout.main_thing_common, R.layout.main_thing_common, R.layout.main_thing_common),
                listOf(R.layout.main_thing_common, null, null)
            ),
            GridConfig.ScreenType.NsPanelPro120Landscape to listOf(
                listOf(R.layout.main_thing_common, R.layout.main_thing_common, R.layout.main_thing_common),
                listOf(R.layout.main_thing_common, R.layout.main_thing_common, R.layout.main_thing_common),
                listOf(R.layout.main_thing_common, null, null)
            ),
            GridConfig.ScreenType.NsPanelPro195 to listOf(
                listOf(R.layout.main_thing_common, R.layout.main_thing_common, R.layout.main_thing_common),
                listOf(R.layout.main_thing_common, R.layout.main_thing_common, R.layout.main_thing_common),
                listOf(R.layout.main_thing_common, null, null)
            )
        )
    }
}
