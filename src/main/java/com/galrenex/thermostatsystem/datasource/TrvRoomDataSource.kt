/*
 * Supplies the live state of one room from a single temperature-source device, named by
 * room.temperatureSourceDeviceId. Every observer starts from that device's protocol flow and uses
 * flatMapLatest to choose a branch by protocol type. For protocols it reads itself, it then
 * switches again on the device's online status before asking the protocol for the specific value
 * flow. Protocols that are not LocalProtocolFunction (or not PowerSwitchFunction, for work state)
 * are handed to helper objects that emit into a flow builder. Actuator switch, execution-device
 * online and retry state return fixed values.
 */
package com.galrenex.thermostatsystem.datasource

import android.content.Context
import com.galrenex.common.db.entity.ThermostatRoomEntity
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.model.ControlMode
import com.galrenex.common.model.FaultState
import com.galrenex.common.model.WorkMode
import com.galrenex.common.model.WorkState
import com.galrenex.common.protocol.functions.LocalProtocolFunction
import com.galrenex.common.protocol.functions.PowerSwitchFunction
import com.galrenex.common.protocol.functions.SensorTemperatureFunction
import com.galrenex.common.protocol.functions.WorkModeFunction
import com.galrenex.common.protocol.uiids.BaseProtocol
import com.galrenex.common.repository.DeviceRepository
import com.galrenex.common.repository.thermostat_system.ThermostatRoomRepositoryImpl
import com.galrenex.thermostatsystem.manager.ThermostatSystemControlManager
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.transformLatest

/**
 * TRV（热控阀）类型房间 DataSource 实现。
 *
 * 监听**测温源设备**（temperatureSourceDeviceId）的 Flow 来提供数据：
 * - 模式：工作模式（手动/自动/关断）
 * - 状态：目标温度、实际温度、在线状态、TRV 故障、工作状态
 * - 湿度：如果测温源设备支持湿度
 */
internal class TrvRoomDataSource(
    private val context: Context,
    internal val room: ThermostatRoomEntity,
    private val deviceRepository: DeviceRepository,
    private val thermostatRoomRepository: ThermostatRoomRepositoryImpl
) : ThermostatRoomDataSource {

    override val roomId: String = room.id

    /**
     * Obtained once at construction and shared by every observe method; when it emits a different
     * protocol, flatMapLatest cancels the inner chain built for the previous one.
     */
    private val tempSourceProtocolFlow: Flow<BaseProtocol?> =
        deviceRepository.observeProtocol(room.temperatureSourceDeviceId)

    override fun observeControlMode(): Flow<ControlMode?> {
        // Only WorkModeFunction protocols yield a control mode; any other protocol, including
        // null, gives a single null.
        return tempSourceProtocolFlow.flatMapLatest { protocol ->
            if (protocol !is WorkModeFunction) {
                flowOf(null)
            } else {
                // The protocol is asked for a new work-mode flow on each online-status emission,
                // and the flow built for the previous status is cancelled.
                DeviceStatusManager.observeAllOnlineStatus(room.temperatureSourceDeviceId)
                    .flatMapLatest { deviceStatus ->
                        val workModeFlow = protocol.getWorkModeFlow(
                            deviceStatus, room.temperatureSourceDeviceId
                        )
                        // A null flow means the protocol offers no work mode for this status, so
                        // the mode is reported as null.
                        if (workModeFlow != null) {
                            mapControlMode(workModeFlow, protocol).distinctUntilChanged()
                        } else {
                            flowOf(null)
                        }
                    }
            }
        }
    }

    // 工作模式原始值转换为控制模式：0 手动，2 自动，1 关断
    private fun getWorkMode(workMode: Int?): ControlMode? {
        // For example, raw 2 gives AUTO; raw 3 is resolved in mapControlMode before reaching here;
        // any other value, including null, gives null.
        return when (workMode) {
            0 -> ControlMode.MANUAL
            2 -> ControlMode.AUTO
            1 -> ControlMode.OFF
            else -> null
        }
    }

    override fun observeTargetTemperature(): Flow<Float?> {
        // Three cases: a null protocol gives null; a non-local protocol is handled by
        // TargetTemperatureProtocolFlatMap, which emits into this flow builder; a local protocol
        // reads the raw value and scales it by its config.
        val targetTemperatureFunction = tempSourceProtocolFlow.flatMapLatest { protocol ->
            if (protocol == null) return@flatMapLatest flowOf(null)
            if (protocol !is LocalProtocolFunction) return@flatMapLatest flow<Float?> {
                TargetTemperatureProtocolFlatMap(this@TrvRoomDataSource).invoke(this, protocol)
            }
            DeviceStatusManager.observeAllOnlineStatus(room.temperatureSourceDeviceId)
                .flatMapLatest { deviceStatus ->
                    val tempFlow = protocol.getTargetTemperatureFlow(
                        deviceStatus, room.temperatureSourceDeviceId
                    )
                    val configFlow = protocol.getTargetTemperatureConfigFlow(room.temperatureSourceDeviceId)
                    // combine emits only after both flows have emitted once, and a null config
                    // makes the result null rather than falling back to the raw value.
                    if (tempFlow != null && configFlow != null) {
                        combine(tempFlow, configFlow) { temp, config ->
                            config?.getScaledBigDecimal(temp)?.toFloat()
                        }
                    } else if (tempFlow != null) {
                        // Without a config flow the raw target value is converted as is, with no
                        // scaling.
                        tempFlow.map { temp -> temp.toFloat() }
                    } else {
                        flowOf(null)
                    }
                }.distinctUntilChanged()
        }
        return targetTemperatureFunction
    }

    override fun observeCurrentTemperature(): Flow<Pair<Float, Long>?> {
        return tempSourceProtocolFlow.flatMapLatest { protocol ->
            if (protocol == null) return@flatMapLatest flowOf(null)
            // Non-local protocols read through currentTemperatureFlow; a pair missing either the
            // temperature or the timestamp becomes null.
            if (protocol !is LocalProtocolFunction) return@flatMapLatest currentTemperatureFlow(protocol)
                .distinctUntilChanged()
                .map { (temperature, timestamp) ->
                    if (temperature == null || timestamp == null) null
                    else temperature to timestamp
                }
            // Local protocols scale the reading by its config and take the timestamp from that
            // config, not from arrival time.
            DeviceStatusManager.observeAllOnlineStatus(room.temperatureSourceDeviceId)
                .flatMapLatest { deviceStatus ->
                    val tempFlow =
                        protocol.getCurrentTemperatureFlow(deviceStatus, room.temperatureSourceDeviceId)
                    val configFlow =
                        protocol.getCurrentTemperatureConfigFlow(room.temperatureSourceDeviceId)
                    if (tempFlow != null && configFlow != null) {
                        combine(tempFlow, configFlow) { temp, config ->
                            temp to config
                        }.map { (temp, config) ->
                            config?.getScaledBigDecimal(temp)?.toFloat() to config?.getTimestamp()
                        }
                    } else {
                        // With either flow missing, the pair (null, null) is emitted, which the
                        // final map turns into null.
                        flowOf(null to null)
                    }
                }
                .distinctUntilChanged()
                .map { (temperature, timestamp) ->
                    if (temperature == null || timestamp == null) null
                    else temperature to timestamp
                }
        }
    }

    /**
     * This data source never reports an actuator switch state; it emits a single null.
     */
    override fun observeActuatorSwitch(): Flow<Boolean?> = flowOf(null)

    override fun observeTempSourceOnline(): Flow<Boolean?> {
        // Duplicate online-status values are dropped before ObserveTempSourceOnlineMapFlow turns
        // the status into a Boolean.
        return ObserveTempSourceOnlineMapFlow(
            DeviceStatusManager.observeAllOnlineStatus(room.temperatureSourceDeviceId)
                .distinctUntilChanged()
        )
    }

    /**
     * The executing device is always reported online with a single true emission.
     */
    override fun observeExecDeviceOnline(): Flow<Boolean?> = flowOf(true)

    override fun observeTrvFault(): Flow<FaultState?> {
        return tempSourceProtocolFlow.flatMapLatest { protocol ->
            if (protocol !is LocalProtocolFunction) {
                // A null protocol emits null; otherwise ObserveTrvFaultFlatMapLatest emits into
                // this Any?-typed builder, and each value is cast to FaultState?.
                flow<Any?> {
                    if (protocol == null) emit(null) else ObserveTrvFaultFlatMapLatest(this@TrvRoomDataSource).invoke(this, protocol)
                }.map { it as FaultState? }
            } else {
                // Local protocols provide fault status directly, without switching on online
                // status.
                protocol.getFaultStatusFlow(room.temperatureSourceDeviceId)
            }
        }
    }

    override fun observeTrvWorkState(): Flow<WorkState?> {
        return tempSourceProtocolFlow.flatMapLatest { protocol ->
            if (protocol !is PowerSwitchFunction) {
                // Protocols without a power switch: null emits null, otherwise
                // ObserveTrvWorkStateFlatMapLatest emits values that are cast to WorkState?.
                flow<Any?> {
                    if (protocol == null) emit(null) else ObserveTrvWorkStateFlatMapLatest(this@TrvRoomDataSource).invoke(this, protocol)
                }.map { it as WorkState? }
            } else {
                DeviceStatusManager.observeAllOnlineStatus(room.temperatureSourceDeviceId)
                    .flatMapLatest { deviceStatus ->
                        val statusFlow = protocol.getPowerSwitchFlow(
                            deviceStatus, room.temperatureSourceDeviceId
                        )
                        if (statusFlow == null) {
                            flowOf(null)
                        } else {
                            // STATUS_ON maps to HEATING and STATUS_OFF to INACTIVE; any other
                            // status value gives null.
                            statusFlow.map { status ->
                                when (status) {
                                    PowerSwitchFunction.STATUS_ON -> WorkState.HEATING
                                    PowerSwitchFunction.STATUS_OFF -> WorkState.INACTIVE
                                    else -> null
                                }
                            }
                        }
                    }
            }
        }
    }

    override fun observeBoostMode(): Flow<Pair<Boolean, Long?>?> {
        return tempSourceProtocolFlow.flatMapLatest { protocol ->
            if (protocol !is WorkModeFunction) {
                // Protocols without work mode report "not boosting, no end time" instead of null.
                flowOf(false to null)
            } else {
                DeviceStatusManager.observeAllOnlineStatus(room.temperatureSourceDeviceId)
                    .flatMapLatest { deviceStatus ->
                        val modeFlow = protocol.getWorkModeFlow(
                            deviceStatus, room.temperatureSourceDeviceId
                        ) ?: flowOf(null)
                        // A missing mode or end-time flow is replaced by flowOf(null) so that
                        // combine still emits; a null mode counts as not boost.
                        val endTimeFlow = protocol.getWorkModeEndTimeFlow(room.temperatureSourceDeviceId)
                            ?: flowOf(null)
                        combine(modeFlow, endTimeFlow) { mode, endTime ->
                            val isBoost = mode == WorkMode.Boost.value
                            // The end time is kept only while boosting: mode equal to
                            // WorkMode.Boost.value with end time 5000 gives (true, 5000), and any
                            // other mode gives (false, null) even when an end time exists.
                            isBoost to (if (isBoost) endTime else null)
                        }.distinctUntilChanged()
                    }
            }
        }
    }

    /**
     * Retry state is never reported for this room type; a single null is emitted.
     */
    override fun observeRetryState(): Flow<ThermostatSystemControlManager.RetryState?> = flowOf(null)

    override fun observeHumidity(): Flow<Pair<Boolean?, Float?>?> {
        val humidityFunction =
            tempSourceProtocolFlow.flatMapLatest { protocol ->
                if (protocol !is LocalProtocolFunction) {
                    // A null protocol emits null; otherwise HumidityProtocolFlatMap emits the
                    // (supported, value) pair into this builder.
                    flow<Pair<Boolean, Float?>?> {
                        if (protocol == null) emit(null) else HumidityProtocolFlatMap(this@TrvRoomDataSource).invoke(this, protocol)
                    }
                } else {
                    // Local protocols report (true, value) when a humidity flow exists for the
                    // current online status.
                    DeviceStatusManager.observeAllOnlineStatus(room.temperatureSourceDeviceId)
                        .flatMapLatest { deviceStatus ->
                            val humidityFlow = protocol.getHumidityFlow(
                                deviceStatus, room.temperatureSourceDeviceId
                            )
                            // 设备不支持湿度功能时返回 false
                            humidityFlow?.map { true to it.toFloat() }
                                ?: flowOf((false to null))
                        }
                }

            }
        return humidityFunction

    }

    private fun mapControlMode(
        workModeRawFlow: Flow<Int?>,
        responseProtocol: BaseProtocol
    ): Flow<ControlMode?> {
        val controlModeFlow: Flow<ControlMode?> =
            workModeRawFlow.map { raw ->
                // Work mode 3 resolves to the last work mode of the temperature source device
                if (raw == 3) {
                    // The cast holds because observeControlMode calls this only inside its
                    // WorkModeFunction branch; after it the protocol is smart-cast for the next
                    // line.
                    responseProtocol as WorkModeFunction
                    // Raw 3 is resolved through the device's last work mode, read again on each
                    // emission of 3; for example, last mode 0 gives MANUAL.
                    val realWorkMode = responseProtocol.getLastWorkMode(room.temperatureSourceDeviceId)
                    getWorkMode(realWorkMode)
                } else {
                    getWorkMode(raw)
                }
            }
        return controlModeFlow
    }

    private fun currentTemperatureFlow(responseProtocol: BaseProtocol): Flow<Pair<Float?, Long?>> {
        // Only SensorTemperatureFunction protocols have a reading here; any other protocol emits
        // (null, null), which the caller maps to null.
        return if (responseProtocol is SensorTemperatureFunction) {
            // transformLatest cancels the previous emitAll whenever the online status changes, so
            // only the flow for the latest status is collected.
            DeviceStatusManager.observeAllOnlineStatus(room.temperatureSourceDeviceId)
                .transformLatest { isOnline ->
                    val tempFlow =
                        responseProtocol.getCurrentTemperature(isOnline, room.temperatureSourceDeviceId)

                    // Readings are divided by currentTemperatureThreshold: with threshold 10, raw
                    // 215 or the string "215" both give 21.5; an unparseable string or any other
                    // type gives null.
                    val formatFlow = tempFlow?.map { raw ->
                        when (raw) {
                            is Number ->
                                raw.toFloat() / responseProtocol.currentTemperatureThreshold

                            is String ->
                                raw.toFloatOrNull()?.div(responseProtocol.currentTemperatureThreshold)

                            else -> null
                        }
                    }?.distinctUntilChanged()

                    if (formatFlow != null) {
                        // The timestamp is the wall-clock time of emission, and because duplicates
                        // were dropped just above, a repeated identical reading does not refresh
                        // it.
                        emitAll(formatFlow.map { it to System.currentTimeMillis() })
                    } else {
                        emit(null to null)
                    }
                }
        } else {
            flowOf(null to null)
        }
    }
}
