/*
 * Stores and reads thermostat rooms, their schedules and preferences, and their parent systems,
 * all in one Room database. Every method hands its work to one of four DAOs. Every method that
 * saves schedules or preferences, and the room update method, first stamps updatedAt with the
 * current time on a copy of the entity. replaceThermostatSchedulesAndPreferences is the one method
 * that groups several DAO calls into a single transaction. The companion object shares one
 * instance, built from the application context.
 */
package com.galrenex.common.repository.thermostat_system

import android.content.Context

import androidx.room.withTransaction

import com.galrenex.common.db.AppDatabase
import com.galrenex.common.db.entity.ThermostatPreferenceEntity
import com.galrenex.common.db.entity.ThermostatRoomEntity
import com.galrenex.common.db.entity.ThermostatRoomWithPreferences
import com.galrenex.common.db.entity.ThermostatRoomWithPreferencesAndSchedules
import com.galrenex.common.db.entity.ThermostatRoomWithSchedules
import com.galrenex.common.db.entity.ThermostatRoomWithSystem
import com.galrenex.common.db.entity.ThermostatScheduleEntity
import com.galrenex.common.db.entity.ThermostatSystemEntity

import kotlinx.coroutines.flow.Flow

class ThermostatRoomRepositoryImpl(context: Context) : ThermostatRoomRepository {
    /**
     * The application context is used so that the shared database does not keep the caller's
     * Activity or Service alive. The database is kept as a field because withTransaction needs it
     * directly, not just its DAOs.
     */
    private val db: AppDatabase =
        AppDatabase.getInstance(context.applicationContext)

    /**
     * All four DAOs come from the same database, so their calls can run together inside one
     * db.withTransaction block.
     */
    private val roomDao = db.thermostatRoomDao()
    private val scheduleDao = db.thermostatScheduleDao()
    private val preferenceDao = db.thermostatPreferenceDao()
    private val systemDao = db.thermostatSystemDao()

    override fun observeRoomWithSystem(roomId: String): Flow<ThermostatRoomWithSystem?> {
        return roomDao.observeRoomWithSystem(roomId)
    }

    override suspend fun getRoomWithSystem(roomId: String): ThermostatRoomWithSystem? {
        return roomDao.getRoomWithSystem(roomId)
    }

    override fun observeThermostatRoomsBySystemId(systemId: String): Flow<List<ThermostatRoomEntity>> =
        roomDao.observeRoomsBySystemId(systemId)

    override fun observeThermostatRoom(roomId: String): Flow<ThermostatRoomEntity?> =
        roomDao.observeRoom(roomId)

    override fun observeThermostatRoomPreferences(roomId: String): Flow<List<ThermostatPreferenceEntity>> =
        preferenceDao.observeRoomPreferences(roomId)

    override fun observeThermostatRoomSchedules(roomId: String): Flow<List<ThermostatScheduleEntity>> =
        scheduleDao.observeRoomSchedules(roomId)

    override suspend fun getThermostatRoomsBySystemId(systemId: String): List<ThermostatRoomEntity> =
        roomDao.getRoomsBySystemId(systemId)

    override suspend fun getAllThermostatRooms(): List<ThermostatRoomEntity> =
        roomDao.getAllRooms()

    override suspend fun getThermostatRoomById(roomId: String): ThermostatRoomEntity? =
        roomDao.getRoomById(roomId)

    override suspend fun getThermostatRoomWithSchedules(roomId: String): ThermostatRoomWithSchedules? =
        roomDao.getRoomWithSchedules(roomId)

    override suspend fun getThermostatRoomWithPreferences(roomId: String): ThermostatRoomWithPreferences? =
        roomDao.getRoomWithPreferences(roomId)

    override suspend fun getThermostatRoomWithPreferencesAndSchedules(roomId: String): ThermostatRoomWithPreferencesAndSchedules? =
        roomDao.getRoomWithSchedulesAndPreferences(roomId)

    override suspend fun insertThermostatRoom(roomEntity: ThermostatRoomEntity) {
        roomDao.insertRoom(roomEntity)
    }

    override suspend fun updateThermostatRoom(roomEntity: ThermostatRoomEntity) {
        // The caller's updatedAt is replaced with the current wall-clock time, and copy leaves the
        // passed entity unchanged. insertThermostatRoom does not stamp anything.
        roomDao.updateRoom(roomEntity.copy(updatedAt = System.currentTimeMillis()))
    }

    override suspend fun deleteThermostatRoomById(roomId: String) {
        roomDao.deleteRoom(roomId)
    }

    override suspend fun getThermostatScheduleById(scheduleId: String): ThermostatScheduleEntity? =
        scheduleDao.getScheduleById(scheduleId)

    override suspend fun getThermostatSchedulesByRoomId(roomId: String): List<ThermostatScheduleEntity> =
        scheduleDao.getSchedulesByRoomId(roomId)

    override suspend fun updateThermostatSchedule(schedule: ThermostatScheduleEntity) {
        // Unlike updateThermostatRoom, the stamped copy goes to the schedule insert call, not an
        // update call.
        scheduleDao.insertSchedule(schedule.copy(updatedAt = System.currentTimeMillis()))
    }

    override suspend fun updateThermostatSchedules(schedules: List<ThermostatScheduleEntity>) {
        // A single timestamp is read once for the whole batch, so three schedules saved together
        // all get the same updatedAt. An empty list is passed on as an empty list.
        val ts = System.currentTimeMillis()
        scheduleDao.insertSchedules(schedules.map { it.copy(updatedAt = ts) })
    }

    override suspend fun deleteThermostatScheduleById(scheduleId: String) {
        scheduleDao.deleteSchedule(scheduleId)
    }

    override suspend fun deleteThermostatSchedulesByRoomId(roomId: String) {
        scheduleDao.deleteSchedulesByRoomId(roomId)
    }

    override suspend fun getThermostatPreferenceById(preferenceId: String): ThermostatPreferenceEntity? =
        preferenceDao.getPreferenceById(preferenceId)

    override suspend fun getThermostatPreferencesByRoomId(roomId: String): List<ThermostatPreferenceEntity> =
        preferenceDao.getPreferencesByRoomId(roomId)

    override suspend fun updateThermostatPreference(preference: ThermostatPreferenceEntity) {
        preferenceDao.insertOrUpdatePreference(preference.copy(updatedAt = System.currentTimeMillis()))
    }

    override suspend fun updateThermostatPreferences(preferences: List<ThermostatPreferenceEntity>) {
        // As with schedules, one shared timestamp covers every preference in the batch.
        val ts = System.currentTimeMillis()
        preferenceDao.insertPreferences(preferences.map { it.copy(updatedAt = ts) })
    }

    override suspend fun deleteThermostatPreferenceById(preferenceId: String) {
        preferenceDao.deletePreference(preferenceId)
    }

    override suspend fun deleteThermostatPreferencesByRoomId(roomId: String) {
        preferenceDao.deletePreferencesByRoomId(roomId)
    }


    override suspend fun replaceThermostatSchedulesAndPreferences(
        roomId: String,
        preferences: List<ThermostatPreferenceEntity>,
        schedules: List<ThermostatScheduleEntity>
    ) {
        // Every entity must belong to roomId, or an IllegalArgumentException is thrown before
        // anything is deleted. Empty lists pass, because all() is true when there are no elements.
        require(preferences.all { it.roomId == roomId }) { "Preference roomId mismatch" }
        require(schedules.all { it.roomId == roomId }) { "Schedule roomId mismatch" }

        // Clear and re-insert the room's schedules and preferences atomically
        db.withTransaction {
            // The deletes run before the inserts, so re-inserted rows with the same ids do not
            // meet the old ones. If an insert throws, the deletes are rolled back as well.
            scheduleDao.deleteSchedulesByRoomId(roomId)
            preferenceDao.deletePreferencesByRoomId(roomId)

            // An empty list skips the insert, so passing no preferences simply clears the room's
            // preferences. Here the time is read for each element, so entries in one call can
            // differ by a millisecond, unlike in updateThermostatPreferences.
            if (preferences.isNotEmpty()) {
                preferenceDao.insertPreferences(preferences.map { it.copy(updatedAt = System.currentTimeMillis()) })
            }
            if (schedules.isNotEmpty()) {
                scheduleDao.insertSchedules(schedules.map { it.copy(updatedAt = System.currentTimeMillis()) })
            }
        }
    }

    override suspend fun getThermostatSystemById(systemId: String): ThermostatSystemEntity? {
        return systemDao.getSystemById(systemId)
    }

    override suspend fun deleteAllThermostatSystems() {
        systemDao.deleteAllSystems()
    }

    companion object {
        @Volatile
        private var instance: ThermostatRoomRepositoryImpl? = null

        /**
         * The first check skips the lock once an instance exists. The second check inside the lock
         * means two threads racing on the first call build only one repository. On later calls the
         * context argument is ignored.
         */
        fun getInstance(context: Context): ThermostatRoomRepositoryImpl {
            return instance ?: synchronized(this) {
                instance ?: ThermostatRoomRepositoryImpl(context.applicationContext).also {
                    instance = it
                }
            }
        }
    }
}
