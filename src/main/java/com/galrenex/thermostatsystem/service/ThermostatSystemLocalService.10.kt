package com.galrenex.thermostatsystem.service

import com.galrenex.common.db.dao.ThermostatRoomDao
import com.galrenex.common.db.entity.ThermostatRoomEntity
import com.galrenex.common.model.BoostConfig
import com.galrenex.common.model.ControlMode
import com.galrenex.common.model.ThermostatRoomType
import com.galrenex.common.model.ThermostatRules
import com.galrenex.common.service_manager.IThermostatSystemService
import com.galrenex.common.service_manager.ThermostatChangeSource
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Room changes are logged with their source and checked before being stored through roomDao.
 */
class ThermostatSystemLocalService(
    private val roomDao: ThermostatRoomDao,
) : IThermostatSystemService {

    /**
     * Serializes room writes between coroutines.
     */
    private val writeMutex = Mutex()
    override suspend fun setManualTargetTemperature(
        systemId: String,
        roomId: String,
        targetTempC: Float,
        source: ThermostatChangeSource,
    ): ThermostatRoomEntity =
        logChange(
            source = source,
            action = "set_manual_target_temperature",
            details = "systemId=$systemId, roomId=$roomId, targetTempC=$targetTempC",
        ) {
            // Read and update happen under one lock, so two concurrent writes cannot both copy the
            // same stale row.
            writeMutex.withLock {
                val entity = requireRoom(systemId, roomId)
                if (entity.type == ThermostatRoomType.TRV) {
                    setTrvTargetTemperature(entity, targetTempC)
                    // TRV rooms return the entity as read, before the TRV call; no room row is
                    // written here and the target is not validated by ThermostatRules.
                    return@withLock entity
                }
                ThermostatRules.requireValidTemperature(targetTempC, "Invalid target temperature")
                // Manual mode keeps the value in both targetTempC and manualTargetTempC; a later
                // boost overwrites only targetTempC.
                val updated = entity.copy(
                    controlMode = ControlMode.MANUAL,
                    targetTempC = targetTempC,
                    manualTargetTempC = targetTempC,
                    updatedAt = System.currentTimeMillis(),
                )
                roomDao.updateRoom(updated)
                updated
            }
        }

    override suspend fun startConfiguredBoost(
        systemId: String,
        roomId: String,
        source: ThermostatChangeSource,
    ): ThermostatRoomEntity =
        logChange(
            source = source,
            action = "start_configured_boost",
            details = "systemId=$systemId, roomId=$roomId",
        ) {
            writeMutex.withLock {
                val entity = requireRoom(systemId, roomId)
                if (entity.type == ThermostatRoomType.TRV) {
                    // TRV boosts take their duration from the device rather than the stored
                    // boostConfig, so a missing room config is not an error here.
                    val durationSeconds = readTrvBoostDuration(entity)
                        ?: error("TRV boost duration unavailable")
                    startTrvBoost(entity, durationSeconds)
                    return@withLock entity
                }
                // Each missing field raises IllegalArgumentException with its own message, so the
                // caller can tell which part of the config is absent.
                val boostConfig = entity.boostConfig ?: throw IllegalArgumentException("Boost config is required")
                val durationSeconds = boostConfig.durationSeconds
                    ?: throw IllegalArgumentException("Boost duration is required")
                val targetTempC = boostConfig.targetTempC
                    ?: throw IllegalArgumentException("Boost target temperature is required")
                startBoostLocked(entity, targetTempC, durationSeconds)
            }
        }

    override suspend fun startBoost(
        systemId: String,
        roomId: String,
        targetTempC: Float?,
        durationSeconds: Long,
        source: ThermostatChangeSource,
    ): ThermostatRoomEntity =
        logChange(
            source = source,
            action = "start_boost",
            details = "systemId=$systemId, roomId=$roomId, targetTempC=$targetTempC, durationSeconds=$durationSeconds",
        ) {
            writeMutex.withLock {
                val entity = requireRoom(systemId, roomId)
                if (entity.type == ThermostatRoomType.TRV) {
                    // TRV boosts check the duration here because startBoostLocked, which validates
                    // it for other rooms, is skipped.
                    require(durationSeconds > 0) { "Invalid boost duration" }
                    startTrvBoost(entity, durationSeconds)
                    entity
                } else {
                    // A null target is rejected only for non-TRV rooms; TRV boosts ignore
                    // targetTempC.
                    startBoostLocked(entity, targetTempC ?: throw IllegalArgumentException("Invalid targetTempC"), durationSeconds)
                }
            }
        }

    /**
     * Stores a boost on a non-TRV room. Callers hold [writeMutex].
     */
    private suspend fun startBoostLocked(
        entity: ThermostatRoomEntity,
        targetTempC: Float,
        durationSeconds: Long,
    ): ThermostatRoomEntity {
        ThermostatRules.requireValidTemperature(targetTempC, "Invalid boost parameters")
        require(durationSeconds > 0) { "Invalid boost parameters" }
        val now = System.currentTimeMillis()
        val updated = entity.copy(
            boostConfig = BoostConfig(
                targetTempC = targetTempC,
                endAtEpochMillis = now + durationSeconds * 1_000L,
                completionAlertNotified = false,
                durationSeconds = durationSeconds,
            ),
            targetTempC = targetTempC,
            updatedAt = now,
        )
        roomDao.updateRoom(updated)
        return updated
    }
}
