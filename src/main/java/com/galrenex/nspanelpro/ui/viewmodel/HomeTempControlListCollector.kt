/*
 * Passes each non-null home-page thermostat list to the repository, but only while the WebSocket
 * check reports a connection. Otherwise the list is logged and dropped.
 */
package com.galrenex.nspanelpro.ui.viewmodel

import com.galrenex.common.log.Logger
import com.galrenex.common.repository.thermostat.TempControl
import com.galrenex.common.repository.thermostat.utils.ThermostatUtils
import kotlinx.coroutines.flow.FlowCollector

internal class HomeTempControlListCollector(private val viewModel: ThermostatViewModel) :
    FlowCollector<List<TempControl>?> {
    override suspend fun emit(value: List<TempControl>?) {
        // Null emissions are skipped without any logging.
        if (value != null) {
            // A list that arrives while disconnected is not kept here, so this collector loses
            // that update.
            if (!ThermostatUtils.isWebSocketConnected()) {
                Logger.d(viewModel.TAG, "loadInitialData: 收到首页温控器更新" + value + " 但当前无网络，不更新")
            } else {
                Logger.d(viewModel.TAG, "loadInitialData: 温控器首页更新 " + value + " ")
                viewModel.repository.updateTempControlFromHomePage(value)
            }
        }
    }

}
