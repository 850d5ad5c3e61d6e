/*
 * Exposes a non-TRV thermostat room through the ThermostatRoomDataSource contract by combining
 * three inputs: the stored room record (control mode, target temperature, boost), live protocol
 * flows for the temperature source and the optional execution device, and shared online and retry
 * status. Each observe method returns a cold flow built on each call. TRV fault and work state are
 * a single null. Most results pass through distinctUntilChanged, so collectors only see changes.
 */
package com.galrenex.thermostatsystem.datasource

import android.content.Context
import android.util.Log
import com.galrenex.common.db.entity.ThermostatRoomEntity
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.model.ControlMode
import com.galrenex.common.model.FaultState
import com.galrenex.common.model.WorkState
import com.galrenex.common.protocol.functions.HumidityFunction
import com.galrenex.common.protocol.functions.MultiSwitchFunction
import com.galrenex.common.protocol.functions.SwitchFunction
import com.galrenex.common.protocol.uiids.BaseProtocol
import com.galrenex.common.repository.DeviceRepository
import com.galrenex.common.repository.thermostat_system.ThermostatRoomRepositoryImpl
import com.galrenex.thermostatsystem.manager.ThermostatSystemControlManager
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.transformLatest
import kotlin.Pair

/**
 * 包装非 TRV 房间，TRV 故障和工作状态返回 null。
 */
class NonTrvRoomDataSource(
    private val context: Context,
    val room: ThermostatRoomEntity,
    private val deviceRepository: DeviceRepository,
    private val thermostatRoomRepository: ThermostatRoomRepositoryImpl
) : ThermostatRoomDataSource {

    internal val TAG = "NonTrvRoomDataSource"
    override val roomId = room.id

    /**
     * Built once per instance and shared by the current temperature and humidity flows. Each new
     * protocol emission restarts their latest-wins transforms.
     */
    private val tempSourceProtocolFlow: Flow<BaseProtocol?> =
        deviceRepository.observeProtocol(room.temperatureSourceDeviceId)

    /**
     * With no execution device this becomes a one-shot null flow, so the property never needs a
     * null check.
     */
    private val execDeviceProtocolFlow: Flow<BaseProtocol?> =
        room.executionDevice?.let { deviceRepository.observeProtocol(it.deviceId) }
            ?: flowOf(null)

    override fun observeControlMode(): Flow<ControlMode?> =
        ObserveControlModeFlow(thermostatRoomRepository.observeThermostatRoom(room.id)).distinctUntilChanged()

    override fun observeTargetTemperature(): Flow<Float?> =
        TargetTemperatureMapFlow(thermostatRoomRepository.observeThermostatRoom(room.id)).distinctUntilChanged()

    /**
     * If the source protocol does not implement SensorTemperatureFunction, the flow emits (null, null) instead
     * of a stale reading.
     */
    override fun observeCurrentTemperature(): Flow<Pair<Float?, Long?>?> =
        tempSourceProtocolFlow.transformLatest(ObserveCurrentTemperatureTransform(this)::invoke)
            .map { it as Pair<Float?, Long?>? }

    /**
     * Returns a single null when there is no execution device. Otherwise it reports false, not
     * null, whenever the device's protocol cannot supply a switch state.
     */
    override fun observeActuatorSwitch(): Flow<Boolean?> {
        val execDevice = room.executionDevice
        if (execDevice == null) {
            Log.d(TAG, "observeActuatorSwitch: room ${room.id} has no execution device")
            return flowOf(null)
        }
        Log.d(TAG, "observeActuatorSwitch: room ${room.id}, device ${execDevice.deviceId}, outlet ${execDevice.outlet}")
        // flatMapLatest cancels the previous inner flow when a new protocol arrives. The inner
        // flatMapLatest re-requests the switch flow on each online-status change.
        return execDeviceProtocolFlow.flatMapLatest { protocol ->
            when (protocol) {
                is SwitchFunction -> DeviceStatusManager.observeAllOnlineStatus(execDevice.deviceId)
                    .flatMapLatest { status ->
                        Log.d(TAG, "observeActuatorSwitch: device ${execDevice.deviceId} online status: $status")
                        // getSwitchFlow may return null for a given status. The elvis below then
                        // yields a single false.
                        protocol.getSwitchFlow(status, execDevice.deviceId)?.map {
                            // A String counts as on only if it equals "on", and a Boolean is used
                            // as is. A List is scanned for the channel whose outlet matches the
                            // device outlet, using 0 when the outlet is null. For example, with
                            // outlet 2 and channels [1:on, 2:off], the result is false. No
                            // matching channel also gives false.
                            val switch = when (val v = it) {
                                is String -> v == "on"
                                is Boolean -> v
                                is List<*> -> (v.firstOrNull { channel ->
                                    (channel as MultiSwitchFunction.SwitchChannel).outlet == (execDevice.outlet ?: 0)
                                } as MultiSwitchFunction.SwitchChannel?)?.switch == "on"

                                null -> false
                                else -> false
                            }
                            Log.d(TAG, "observeActuatorSwitch: device ${execDevice.deviceId} switch state: $switch")
                            switch
                        }?.distinctUntilChanged() ?: flowOf(false)
                    }
                else -> {
                    // This branch also catches a null protocol, for example before the device is
                    // known.
                    Log.d(TAG, "observeActuatorSwitch: room ${room.id} has no switch protocol for device ${execDevice.deviceId}")
                    flowOf(false)
                }
            }
        }
    }

    override fun observeTempSourceOnline(): Flow<Boolean?> =
        TempSourceOnlineMapFlow(DeviceStatusManager.observeAllOnlineStatus(room.temperatureSourceDeviceId).distinctUntilChanged())

    override fun observeExecDeviceOnline(): Flow<Boolean?> {
        // A room without an execution device reports true rather than null or false.
        val execDevice = room.executionDevice ?: return flowOf(true)
        return DeviceStatusManager.observeOnlineStatus(execDevice.deviceId).distinctUntilChanged()
    }

    /**
     * Non-TRV rooms have no TRV fault or work state, so both flows emit one null and complete.
     */
    override fun observeTrvFault(): Flow<FaultState?> = flowOf(null)

    override fun observeTrvWorkState(): Flow<WorkState?> = flowOf(null)

    override fun observeBoostMode(): Flow<Pair<Boolean, Long?>?> =
        ObserveBoostModeFlow(thermostatRoomRepository.observeThermostatRoom(room.id))
            .distinctUntilChanged()

    override fun observeRetryState(): Flow<ThermostatSystemControlManager.RetryState?> {
        // Retry states are tied to the execution device, so without one there is nothing to
        // observe.
        val execDevice = room.executionDevice ?: return flowOf(null)
        return RetryStateMapFlow(ThermostatSystemControlManager.getInstance(context).retryStates, execDevice)
            .distinctUntilChanged()
    }

    /**
     * A HumidityFunction protocol supplies its own flow. A null protocol, or a null flow from it,
     * emits (false, null). Any other protocol is handled by emitHumidityLatest.
     */
    override fun observeHumidity(): Flow<Pair<Boolean, Float?>?> =
        tempSourceProtocolFlow.flatMapLatest { protocol ->
            (protocol as? HumidityFunction)?.getHumidityFlow(room.temperatureSourceDeviceId) ?: flow<Pair<Boolean, Float?>?> {
                if (protocol == null) emit(false to null) else emitHumidityLatest(protocol, this@NonTrvRoomDataSource)
            }
        }
}
