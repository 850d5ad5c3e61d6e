package com.galrenex.thermostatsystem.datasource

import com.galrenex.common.model.ControlMode
import com.galrenex.common.model.FaultState
import com.galrenex.common.model.WorkState
import com.galrenex.thermostatsystem.manager.ThermostatSystemControlManager.RetryState
import kotlin.Pair

/**
 * 恒温数据源接口
 */
interface ThermostatRoomDataSource {
    /** 当前温度数据 Flow */
    fun observeCurrentTemperature(): kotlinx.coroutines.flow.Flow<Pair<Float?, Long?>?>

    /** 目标温度 Flow */
    fun observeTargetTemperature(): kotlinx.coroutines.flow.Flow<Float?>

    /** 控制模式 Flow */
    fun observeControlMode(): kotlinx.coroutines.flow.Flow<ControlMode?>

    /** 房间 Actuator 开关状态 Flow */
    fun observeActuatorSwitch(): kotlinx.coroutines.flow.Flow<Boolean?>

    /** 执行设备在线状态 Flow */
    fun observeExecDeviceOnline(): kotlinx.coroutines.flow.Flow<Boolean?>

    /** 温度来源在线状态 Flow */
    fun observeTempSourceOnline(): kotlinx.coroutines.flow.Flow<Boolean?>

    /** Retry 状态 Flow */
    fun observeRetryState(): kotlinx.coroutines.flow.Flow<RetryState?>

    /** 湿度数据 Flow */
    fun observeHumidity(): kotlinx.coroutines.flow.Flow<Pair<Boolean?, Float?>?>

    /** Boost 模式 Flow */
    fun observeBoostMode(): kotlinx.coroutines.flow.Flow<Pair<Boolean, Long?>?>

    /** TRV 工作状态 Flow */
    fun observeTrvWorkState(): kotlinx.coroutines.flow.Flow<WorkState?>

    /** TRV 故障状态 Flow */
    fun observeTrvFault(): kotlinx.coroutines.flow.Flow<FaultState?>

    /** 房间 ID */
    val roomId: String
}
