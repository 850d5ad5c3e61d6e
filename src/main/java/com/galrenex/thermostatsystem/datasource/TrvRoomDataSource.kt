package com.galrenex.thermostatsystem.datasource

import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.model.ControlMode
import com.galrenex.common.protocol.functions.SensorTemperatureFunction
import com.galrenex.common.protocol.functions.WorkModeFunction
import com.galrenex.common.protocol.uiids.BaseProtocol
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.transformLatest

class TrvRoomDataSource {
    private fun mapControlMode(
        workModeRawFlow: Flow<Int?>,
        responseProtocol: BaseProtocol
    ): Flow<ControlMode?> {
        val controlModeFlow: Flow<ControlMode?> =
            workModeRawFlow.map { raw ->
                // Work mode 3 resolves to the last work mode of the temperature source device
                if (raw == 3) {
                    // A cast failure throws here when the protocol lacks WorkModeFunction.
                    responseProtocol as WorkModeFunction
                    val realWorkMode = responseProtocol.getLastWorkMode(room.temperatureSourceDeviceId)
                    getWorkMode(realWorkMode)
                } else {
                    getWorkMode(raw)
                }
            }
        return controlModeFlow
    }

    private fun currentTemperatureFlow(responseProtocol: BaseProtocol): Flow<Pair<Float?, Long?>> {
        return if (responseProtocol is SensorTemperatureFunction) {
            // transformLatest cancels the temperature flow of the previous online state whenever
            // the online status changes, so only readings for the current state are emitted.
            DeviceStatusManager.observeAllOnlineStatus(room.temperatureSourceDeviceId)
                .transformLatest { isOnline ->
                    val tempFlow =
                        responseProtocol.getCurrentTemperature(isOnline, room.temperatureSourceDeviceId)

                    // Readings that are neither numbers nor numeric strings become null; for
                    // example, with a threshold of 10, a raw 215 or "215" maps to 21.5.
                    val formatFlow = tempFlow?.map { raw ->
                        when (raw) {
                            is Number ->
                                raw.toFloat() / responseProtocol.getCurrentTemperatureThreshold()

                            is String ->
                                raw.toFloatOrNull()?.div(responseProtocol.getCurrentTemperatureThreshold())

                            else -> null
                        }
                    }?.distinctUntilChanged()

                    if (formatFlow != null) {
                        // Each formatted reading is paired with the wall-clock time it was
                        // received, so repeated equal readings are not re-stamped.
                        emitAll(formatFlow.map { it to System.currentTimeMillis() })
                    } else {
                        // No temperature flow for this online state yields a single (null, null)
                        // pair instead of leaving the stream silent.
                        emit(null to null)
                    }
                }
        } else {
            flowOf(null to null)
        }
    }
}
