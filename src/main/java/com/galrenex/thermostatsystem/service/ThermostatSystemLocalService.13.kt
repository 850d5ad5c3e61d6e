package com.galrenex.thermostatsystem.service

import android.content.Context
import com.galrenex.common.db.entity.ThermostatPreferenceEntity
import com.galrenex.common.db.entity.ThermostatRoomEntity
import com.galrenex.common.db.entity.ThermostatScheduleEntity
import com.galrenex.common.model.ControlMode
import com.galrenex.common.model.Schedule
import com.galrenex.common.model.WorkMode
import com.galrenex.common.protocol.functions.TargetTemperatureFunction
import com.galrenex.common.protocol.functions.WorkModeFunction
import com.galrenex.common.service_manager.IThermostatSystemService
import com.galrenex.common.service_manager.ThermostatTrvBoostOperationException
import java.util.concurrent.CancellationException
import kotlin.math.abs

class ThermostatSystemLocalService private constructor(
    private val context: Context
) : IThermostatSystemService {

    companion object {
        @Volatile
        private var instance: ThermostatSystemLocalService? = null

        fun getInstance(context: Context): ThermostatSystemLocalService {
            // Double-checked locking works here because instance is @Volatile. Only the
            // application context is held, so a passed Activity is not retained.
            return instance ?: synchronized(this) {
                instance ?: ThermostatSystemLocalService(context.applicationContext).also {
                    instance = it
                }
            }
        }
    }

    private suspend fun startTrvBoost(entity: ThermostatRoomEntity, durationSeconds: Long) {
        try {
            require(durationSeconds > 0L) { "Invalid boost duration" }
            val func = requireTrvProtocol(entity)
            require(func.supportBoostMode(entity.temperatureSourceDeviceId)) { "TRV boost is not supported" }
            val workMode = func.getWorkMode(entity.temperatureSourceDeviceId)
                ?: error("TRV work mode unavailable")
            // Starting boost again while it is active is rejected instead of resending the
            // command.
            require(workMode != WorkMode.Boost.value) { "Boost is already active" }

            // The duration and work-mode params go into one map and one command. For duplicate
            // keys, the work-mode entry wins.
            val params = buildMap {
                putAll(func.setBoostDurationParams(entity.temperatureSourceDeviceId, durationSeconds))
                putAll(func.getChangeWorkModeParams(WorkMode.Boost.value))
            }
            sendTrvCommand(entity, params)
        } catch (e: CancellationException) {
            throw e
        } catch (e: ThermostatTrvBoostOperationException) {
            throw e
        } catch (e: Exception) {
            throw ThermostatTrvBoostOperationException(e)
        }
    }

    private suspend fun cancelTrvBoost(entity: ThermostatRoomEntity) {
        try {
            val func = requireTrvProtocol(entity)
            val workMode = func.getWorkMode(entity.temperatureSourceDeviceId)
                ?: error("TRV work mode unavailable")
            // Cancelling when boost is not active is a no-op and sends nothing.
            if (workMode != WorkMode.Boost.value) return

            // Leaving boost restores the mode recorded before it. The call fails if none is known.
            val lastWorkMode = func.getLastWorkMode(entity.temperatureSourceDeviceId)
                ?: error("TRV last work mode unavailable")
            sendTrvCommand(entity, func.getChangeWorkModeParams(lastWorkMode))
        } catch (e: CancellationException) {
            throw e
        } catch (e: ThermostatTrvBoostOperationException) {
            throw e
        } catch (e: Exception) {
            throw ThermostatTrvBoostOperationException(e)
        }
    }

    private suspend fun setTrvMode(entity: ThermostatRoomEntity, mode: ControlMode) {
        val func = requireTrvProtocol(entity)
        // TRV work mode codes: 0 = manual, 1 = off, 2 = auto
        val workModeValue = when (mode) {
            ControlMode.MANUAL -> 0
            ControlMode.OFF -> 1
            ControlMode.AUTO -> 2
        }
        val params = func.getChangeWorkModeParams(workModeValue)
        sendTrvCommand(entity, params)
    }

    private suspend fun setTrvTargetTemperature(
        entity: ThermostatRoomEntity,
        targetTempC: Float
    ) {
        val func = requireTrvProtocol(entity) as? TargetTemperatureFunction
            ?: throw IllegalArgumentException("TRV target temperature is unavailable")
        // The min and max values are divided by targetTemperatureThreshold so the range is
        // compared in the same units as targetTempC. A raw 50 with a threshold of 10 becomes 5.0.
        val minValue = func.targetTemperatureMinValue(entity.temperatureSourceDeviceId) /
            func.targetTemperatureThreshold
        val maxValue = func.targetTemperatureMaxValue(entity.temperatureSourceDeviceId) /
            func.targetTemperatureThreshold
        // This is checked before the range test because a NaN target fails every comparison and
        // would otherwise only be rejected by the range message.
        require(targetTempC.isFinite()) { "Invalid target temperature" }
        require(targetTempC in minValue..maxValue) { "Invalid target temperature" }
        val step = func.targetTemperatureStep(entity.temperatureSourceDeviceId)
        require(step.isFinite() && step > 0f) { "Invalid target temperature step" }
        // Rounds the target to the nearest multiple of step and accepts it only within 0.001 of
        // the input. With step 0.5, 21.5 passes, while 21.3 rounds to 21.5 and is rejected rather
        // than silently adjusted.
        val stepAligned = Math.rint((targetTempC / step).toDouble()).toFloat() * step
        require(abs(stepAligned - targetTempC) < 0.001f) { "Invalid target temperature step" }
        val params = func.getChangeTargetTemperatureParams(targetTempC)
        sendTrvCommand(entity, params)
    }

    /**
     * Returns null when the device reports no boost duration.
     */
    private suspend fun readTrvBoostDuration(entity: ThermostatRoomEntity): Long? {
        val func = requireTrvProtocol(entity)
        return func.getBoostDurationSeconds(entity.temperatureSourceDeviceId)
    }

    private fun Schedule.toScheduleEntity(roomId: String) = ThermostatScheduleEntity(
        id = id,
        roomId = roomId,
        days = days,
        start = start,
        end = end,
        preferenceId = preferenceId,
        targetTempC = targetTempC
    )

    private data class RoomBundle(
        val room: ThermostatRoomEntity,
        val preferences: List<ThermostatPreferenceEntity>,
        val schedules: List<ThermostatScheduleEntity>
    )
}
