/*
 * Declares the thermostat service contract: flows for change signals, runtime status and offline
 * devices, a snapshot read, and suspend calls that change systems, rooms, schedules, preferences,
 * modes and boosts. Every changing call takes a ThermostatChangeSource that defaults to NS_PANEL,
 * so a caller names a source only when it differs. Most changing calls return the stored entity.
 * The three app-request members have default bodies, so an implementer may leave them out.
 */
package com.galrenex.common.service_manager

import com.galrenex.common.db.entity.ThermostatPreferenceEntity
import com.galrenex.common.db.entity.ThermostatRoomEntity
import com.galrenex.common.db.entity.ThermostatRoomWithPreferencesAndSchedules
import com.galrenex.common.model.ControlMode
import com.galrenex.common.model.Preference
import com.galrenex.common.model.Schedule
import com.galrenex.common.model.ThermostatRoomRuntimeStatus
import kotlinx.coroutines.flow.Flow

interface IThermostatSystemService {
    /**
     * Emits only Unit, so a collector learns that something changed and must read the new state
     * through another call such as getConfigSnapshot.
     */
    fun observeConfigChanges(): Flow<Unit>

    fun observeSystemRuntimeStatus(systemId: String): Flow<ThermostatSystemRuntimeStatus>

    fun observeRoomRuntimeStatus(roomId: String): Flow<ThermostatRoomRuntimeStatus>

    /**
     * The systemId is optional and defaults to null. The result is a list of snapshots either way.
     */
    suspend fun getConfigSnapshot(systemId: String? = null): List<ThermostatSystemSnapshot>

    /**
     * Here targetTempC may be null, unlike in setManualTargetTemperature. The duration is a Long
     * count of seconds.
     */
    suspend fun startBoost(
        systemId: String,
        roomId: String,
        targetTempC: Float?,
        durationSeconds: Long,
        source: ThermostatChangeSource = ThermostatChangeSource.NS_PANEL,
    ): ThermostatRoomEntity

    /**
     * Takes no target or duration, unlike startBoost.
     */
    suspend fun startConfiguredBoost(
        systemId: String,
        roomId: String,
        source: ThermostatChangeSource = ThermostatChangeSource.NS_PANEL,
    ): ThermostatRoomEntity

    suspend fun cancelBoost(
        systemId: String,
        roomId: String,
        source: ThermostatChangeSource = ThermostatChangeSource.NS_PANEL,
    ): ThermostatRoomEntity

    suspend fun setRoomMode(
        systemId: String,
        roomId: String,
        mode: ControlMode,
        source: ThermostatChangeSource = ThermostatChangeSource.NS_PANEL,
    ): ThermostatRoomEntity

    suspend fun setManualTargetTemperature(
        systemId: String,
        roomId: String,
        targetTempC: Float,
        source: ThermostatChangeSource = ThermostatChangeSource.NS_PANEL,
    ): ThermostatRoomEntity

    suspend fun updateSystem(
        input: ThermostatSystemInput,
        source: ThermostatChangeSource = ThermostatChangeSource.NS_PANEL,
    ): com.galrenex.common.db.entity.ThermostatSystemEntity

    /**
     * Takes the room list together with the system input. Rooms added later go through createRoom.
     */
    suspend fun createSystem(
        input: ThermostatSystemInput,
        rooms: List<ThermostatRoomInput>,
        source: ThermostatChangeSource = ThermostatChangeSource.NS_PANEL,
    ): com.galrenex.common.db.entity.ThermostatSystemEntity

    suspend fun deleteSystem(
        systemId: String,
        source: ThermostatChangeSource = ThermostatChangeSource.NS_PANEL,
    )

    suspend fun createRoom(
        input: ThermostatRoomInput,
        source: ThermostatChangeSource = ThermostatChangeSource.NS_PANEL,
    ): com.galrenex.common.db.entity.ThermostatRoomEntity

    suspend fun updateRoom(
        input: ThermostatRoomInput,
        source: ThermostatChangeSource = ThermostatChangeSource.NS_PANEL,
    ): com.galrenex.common.db.entity.ThermostatRoomEntity

    suspend fun deleteRoom(
        systemId: String,
        roomId: String,
        source: ThermostatChangeSource = ThermostatChangeSource.NS_PANEL,
    )

    suspend fun updateSchedule(
        systemId: String,
        roomId: String,
        schedule: Schedule,
        source: ThermostatChangeSource = ThermostatChangeSource.NS_PANEL,
    ): com.galrenex.common.db.entity.ThermostatScheduleEntity

    suspend fun deleteSchedule(
        systemId: String,
        roomId: String,
        scheduleId: String,
        source: ThermostatChangeSource = ThermostatChangeSource.NS_PANEL,
    )

    suspend fun updatePreference(
        systemId: String,
        roomId: String,
        preference: Preference,
        source: ThermostatChangeSource = ThermostatChangeSource.NS_PANEL,
    ): ThermostatPreferenceEntity

    suspend fun deletePreference(
        systemId: String,
        roomId: String,
        preferenceId: String,
        source: ThermostatChangeSource = ThermostatChangeSource.NS_PANEL,
    )

    suspend fun cancelRoomRetry(
        systemId: String,
        roomId: String,
        source: ThermostatChangeSource = ThermostatChangeSource.NS_PANEL,
    )

    suspend fun getTrvBoostSupportSnapshot(): ThermostatTrvBoostSupportSnapshot

    /**
     * Returns the room with its preferences and schedules, not a single schedule entity.
     */
    suspend fun importSchedules(
        input: ThermostatImportSchedulesInput,
        source: ThermostatChangeSource = ThermostatChangeSource.NS_PANEL,
    ): ThermostatRoomWithPreferencesAndSchedules

    /**
     * By default every call returns 400 whatever the sequence, action or payload. Only an override
     * gives any other code.
     */
    suspend fun handleAppThermostatRequest(
        sequence: String,
        action: String,
        payloadJson: String,
    ): Int = 400

    /**
     * By default every call returns null.
     */
    suspend fun queryAppThermostatRequest(
        sequence: String,
        action: String,
        payloadJson: String,
    ): Map<String, Any?>? = null

    /**
     * The body is empty by default, so an implementer need not override it.
     */
    fun onAppThermostatCloudDisconnected() {}

    fun observeOfflineDevices(): Flow<List<ThermostatOfflineDevice>>
}
