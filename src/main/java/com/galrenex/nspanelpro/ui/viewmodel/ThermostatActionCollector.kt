/*
 * Logs every thermostat action map. An "updateSense" action re-parses the repository's current
 * thermostats and scenes, and any non-null map is then cleared in the repository.
 */
package com.galrenex.nspanelpro.ui.viewmodel

import com.galrenex.common.log.Logger
import kotlinx.coroutines.flow.FlowCollector

internal class ThermostatActionCollector(private val viewModel: ThermostatViewModel) :
    FlowCollector<Map<*, *>?> {
    override suspend fun emit(value: Map<*, *>?) {
        Logger.d(viewModel.TAG, "loadInitialData: 收到 thermostatAction 更新 " + value)

        if (value != null) {
            if (value["action"] == "updateSense") {
                viewModel.repository.parserTempControlAndScene(
                    viewModel.repository.getTempControls()
                )
            }
            viewModel.repository.clearThermostatAction()
        }
    }

}
