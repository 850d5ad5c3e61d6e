/*
 * Writes each non-null thermostat into the repository under its id, then reads back the full list
 * and pushes it as the list update.
 */
package com.galrenex.nspanelpro.ui.viewmodel

import com.galrenex.common.log.Logger
import com.galrenex.common.repository.thermostat.TempControl
import kotlinx.coroutines.flow.FlowCollector

internal class SingleTempControlCollector(private val viewModel: ThermostatViewModel) :
    FlowCollector<TempControl?> {
    override suspend fun emit(value: TempControl?) {
        if (value != null) {
            Logger.d(viewModel.TAG, "loadInitialData: 收到单个温控器更新$value")
            viewModel.repository.updateRealTCData(value.id, value)

            // The list is read after the single write, so it already holds the value just stored.
            val updatedList = viewModel.repository.getTempControls()
            viewModel.repository.updateThemControlList(updatedList)
        }
    }

}
