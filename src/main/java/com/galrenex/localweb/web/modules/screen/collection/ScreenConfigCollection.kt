/*
 * Watches every input that shapes the screen configuration and calls screenConfigNotify whenever
 * any of them changes. Per-panel screen lists and names, showable panels, multi-channel devices,
 * sort data, pin codes of showable panels and thermostat system ids are merged with combine. The
 * merged values are thrown away, so each emission only serves as a change signal. Failures are
 * logged and end the watch.
 */
package com.galrenex.localweb.web.modules.screen.collection

import com.galrenex.common.log.Logger
import com.galrenex.common.repository.pannels.PannelsRepository
import com.galrenex.common.repository.pin_code.PinCodeRepository
import com.galrenex.common.repository.thermostat_system.ThermostatSystemRepositoryImpl
import com.galrenex.localweb.LocalWebModule
import com.galrenex.localweb.web.modules.screen.notifier.screenConfigNotify
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map

private const val TAG = "ScreenModule.startScreenConfigCollection"

/**
 * Returns the launched Job, so the caller stops all observation by cancelling it.
 */
fun CoroutineScope.startScreenConfigCollection(): Job = launch(Dispatchers.IO) {
    try {
        // Panel ids are read from the maps once at launch, so the set of watched screen flows
        // stays fixed for this Job's lifetime.
        val screenListFlows = PannelsRepository.screenListMap.values.map { panelId ->
            PannelsRepository.getScreenListFlow(panelId)
        }

        val screenNameFlows = PannelsRepository.screenNameMap.values.map { panelId ->
            PannelsRepository.getScreenNameFlow(panelId)
        }

        // Emits whenever the pin code type or pin code of any showable panel changes
        val pinCodeMapFlow = PannelsRepository.getShowablePannelsFlow()
            .distinctUntilChanged()
            .flatMapLatest { showablePanels ->
                if (showablePanels.isEmpty()) {
                    // A single Unit keeps this branch emitting when no panel is showable, since
                    // combine waits for every source to emit once.
                    flowOf(Unit)
                } else {
                    val flows = showablePanels.map { panelId ->
                        combine(
                            PinCodeRepository.getPinCodeTypeFlow(panelId).distinctUntilChanged(),
                            PinCodeRepository.getPinCodeFlow(panelId).distinctUntilChanged()
                        ) { _, _ -> }
                    }
                    combine(flows) { }
                }
            }

        val thermostatSystemsFlow = ThermostatSystemRepositoryImpl
            .getInstance(LocalWebModule.requireContext())
            .observeAllThermostatSystems()

        // Only ids are compared, so [1, 2] staying [1, 2] after a field edit emits nothing, while
        // [1, 2] becoming [1, 2, 3] does.
        val thermostatSystemsHashFlow = thermostatSystemsFlow
            .map { list -> list.map { it.id } }
            .distinctUntilChanged()

        combine(
            PannelsRepository.getShowablePannelsFlow(),
            combine(screenListFlows) { it.toList() },
            combine(screenNameFlows) { it.toList() },
            PannelsRepository.getMultiChannelDevicesFlow(),
            combine(
                PannelsRepository.getSortDevicesDataFlow(),
                pinCodeMapFlow,
                thermostatSystemsHashFlow
            ) { _, _, _ -> }
        ) { _, _, _, _, _ -> }
            .collectLatest {
                // collectLatest cancels a notify still running when a newer change arrives.
                screenConfigNotify()
            }
    } catch (e: Exception) {
        // Collection is not restarted after an exception.
        Logger.e(TAG, "监听分屏配置变化失败: $e")
    }
}
