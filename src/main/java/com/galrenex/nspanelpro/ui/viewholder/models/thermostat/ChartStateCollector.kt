/*
 * Turns each chart state into view changes. Loading, Empty and Error all show the empty
 * placeholder and hide the chart wrapper, so they look the same on screen. Success instead hands
 * rendering to the holder, and Error also shows its message as a toast.
 */
package com.galrenex.nspanelpro.ui.viewholder.models.thermostat

import android.view.View
import com.galrenex.nspanelpro.ui.common.GlobalToasty
import com.galrenex.nspanelpro.ui.viewholder.models.thermostat.ThermostatViewHolder.ChartState
import com.galrenex.nspanelpro.ui.viewholder.models.thermostat.ThermostatViewHolder.ChartViews
import kotlinx.coroutines.flow.FlowCollector

/**
 * Chart state collector
 * Handles different chart rendering states (loading/success/empty/error)
 */
internal class ChartStateCollector(
    private val views: ChartViews,
    private val holder: ThermostatViewHolder
) : FlowCollector<ChartState> {
    override suspend fun emit(value: ChartState) {
        when (value) {
            is ChartState.Loading -> {
                views.emptyBlock.visibility = View.VISIBLE
                views.wrapper.visibility = View.GONE
            }
            is ChartState.Success -> {
                // Success sets neither view's visibility here, so showing the wrapper and hiding
                // the placeholder is left to holder.updateChartView.
                holder.updateChartView()
            }
            is ChartState.Empty -> {
                views.emptyBlock.visibility = View.VISIBLE
                views.wrapper.visibility = View.GONE
            }
            is ChartState.Error -> {
                views.emptyBlock.visibility = View.VISIBLE
                views.wrapper.visibility = View.GONE
                // The toast comes after the views are switched, so the placeholder is already
                // showing when the error message appears.
                GlobalToasty.getInstance(holder.tcContext).showNormalWithoutIcon(value.message)
            }
        }
    }
}
