/*
 * Re-sends the thermostat's current control once the WebSocket service reports a connection, by
 * registering a status callback when the service binds. The callback reads the view model's state,
 * finds the trigger device off the main thread and calls startControl with the same scene-building
 * lambda the action files use. It then clears locally added thermostat scenes.
 */
package com.galrenex.nspanelpro.ui.viewmodel

import com.galrenex.common.log.Logger
import com.galrenex.common.repository.thermostat.clearLocalThermostatAddScene
import com.galrenex.common.repository.thermostat.utils.ThermostatUtils
import com.galrenex.common.repository.thermostat.utils.transformTempControl2TempControlScene
import com.galrenex.common.service_manager.ConnectStatusCallback
import com.galrenex.common.service_manager.ServiceBindStateListener
import com.galrenex.common.service_manager.ServiceManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class WebSocketServiceBindStateListener(
    private val model: ThermostatViewModel
): ServiceBindStateListener {
    override fun onUnbound() {
        super.onUnbound()
    }

    override fun onBound() {
        Logger.d(model.TAG, "ServiceBindStateListener onBound")
        // If the service is null, the ?. call skips registration, so no re-sync happens for this
        // bind.
        val webSocketService = ServiceManager.webSocketService
        // Once the socket is back online, re-sync the current thermostat state
        webSocketService?.registerConnectStatusListener(ConnectStatusCallback({
            Logger.d(model.TAG, "WebSocketService 在线, 同步温控器状态")
            // Only a Ready state carries a current control; any other state skips the re-sync.
            val currentState = model._state.value as? ThermostatViewModel.UIState.Ready
            val currentControl = currentState?.currentControl

            if (currentState != null && currentControl != null) {
                // The lookup runs on Dispatchers.IO, keeping it off the callback's own context.
                val triggerDevice = withContext(Dispatchers.IO) {
                    ThermostatUtils.getTriggerDevice(
                        currentControl.id, model.mContext
                    )
                }

                if (triggerDevice != null) {
                    model.startControl(
                        currentControl = currentControl,
                        updatedControls = currentState.controls
                    ) {
                        transformTempControl2TempControlScene(
                            currentControl,
                            model.repository.getSceneListByTCId(currentControl.id),
                            triggerDevice
                        )
                    }

                }
            }

            // This runs whether or not a control was re-sent.
            clearLocalThermostatAddScene(model.mContext)
        }))
    }
}
