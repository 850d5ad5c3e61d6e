/*
 * Applies each non-null thermostat list to the view model's UI state, registers the list with the
 * view-holder manager, and asks the repository to parse thermostats and scenes when the list has
 * grown.
 */
package com.galrenex.nspanelpro.ui.viewmodel

import com.galrenex.common.log.Logger
import com.galrenex.common.repository.thermostat.TempControl
import com.galrenex.nspanelpro.ui.manager.ThermostatViewHolderManager
import com.galrenex.nspanelpro.ui.viewmodel.ThermostatViewModel.UIState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

internal class TempControlListCollector(
    private val viewModel: ThermostatViewModel,
    private val scope: CoroutineScope
) : FlowCollector<List<TempControl>?> {
    override suspend fun emit(value: List<TempControl>?) {
        if (value != null) {
            val current = viewModel._state.value as? UIState.Ready
            // Growth is judged by count alone against the previous Ready list, or zero when the
            // state is not Ready. So the first non-empty list counts as new, and a same-size swap
            // does not.
            val hasNewThermostat = value.size > (current?.controls?.size ?: 0)
            
            // The active index is kept. If the list shrinks, for example to two items with index
            // 2, getOrNull gives a null current control.
            if (current != null) {
                // 更新控制列表，同时同步当前活跃的控制器 (activeControl)
                viewModel._state.value =
                    current.copy(
                        controls = value,
                        currentControl = value.getOrNull(current.activeIndex)
                    )
            } else {
                // 初始状态：默认激活第一个控制器
                viewModel._state.value =
                    UIState.Ready(
                        controls = value,
                        currentControl = value.getOrNull(0)
                    )
            }

            Logger.d(viewModel.TAG, "loadInitialData: 收到温控器列表更新 $value 有新增温控器：$hasNewThermostat")

            ThermostatViewHolderManager.addTempControlsBatch(value)

            if (hasNewThermostat) {
                viewModel.repository.parserTempControlAndScene(value)
            }
        }
    }
}
