/*
 * Defines the app's Room database, which lists seventeen entity tables, takes its schema version
 * from AppConstants.DB_VERSION and registers type converters for non-primitive field types.
 * Callers get one shared instance through getInstance and then reach each table through its
 * abstract DAO accessor, whose body Room generates. When an older database file is opened, Room
 * upgrades it by running the registered migrations in sequence before any DAO query runs.
 */
package com.galrenex.common.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.galrenex.common.constants.AppConstants
import com.galrenex.common.db.converter.CommonTypeConverter
import com.galrenex.common.db.converter.LocalSceneEntityTypeConverter
import com.galrenex.common.db.converter.PreferenceNameConverter
import com.galrenex.common.db.converter.SceneEntityTypeConverter
import com.galrenex.common.db.converter.TemperatureUnitConverter
import com.galrenex.common.db.converter.ThermostatDayOfWeekConverter
import com.galrenex.common.db.converter.ThermostatRoomTypeConverter
import com.galrenex.common.db.dao.AlarmDao
import com.galrenex.common.db.dao.CallRecordDao
import com.galrenex.common.db.dao.DeviceDao
import com.galrenex.common.db.dao.FabricDao
import com.galrenex.common.db.dao.FamilyDao
import com.galrenex.common.db.dao.GroupDao
import com.galrenex.common.db.dao.LocalSceneDao
import com.galrenex.common.db.dao.MessageDao
import com.galrenex.common.db.dao.RelatedDeviceDao
import com.galrenex.common.db.dao.RoomDao
import com.galrenex.common.db.dao.SceneDao
import com.galrenex.common.db.dao.SecurityLogDao
import com.galrenex.common.db.dao.SupportMatterSubDeviceDao
import com.galrenex.common.db.dao.ThermostatPreferenceDao
import com.galrenex.common.db.dao.ThermostatRoomDao
import com.galrenex.common.db.dao.ThermostatScheduleDao
import com.galrenex.common.db.dao.ThermostatSystemDao
import com.galrenex.common.db.entity.AlarmEntity
import com.galrenex.common.db.entity.CallRecordEntity
import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.db.entity.FabricEntity
import com.galrenex.common.db.entity.FamilyEntity
import com.galrenex.common.db.entity.GroupEntity
import com.galrenex.common.db.entity.LocalSceneEntity
import com.galrenex.common.db.entity.MessageEntity
import com.galrenex.common.db.entity.RelatedDeviceEntity
import com.galrenex.common.db.entity.RoomEntity
import com.galrenex.common.db.entity.SceneEntity
import com.galrenex.common.db.entity.SecurityLogEntity
import com.galrenex.common.db.entity.SupportMatterSubDeviceEntity
import com.galrenex.common.db.entity.ThermostatPreferenceEntity
import com.galrenex.common.db.entity.ThermostatRoomEntity
import com.galrenex.common.db.entity.ThermostatScheduleEntity
import com.galrenex.common.db.entity.ThermostatSystemEntity
import com.galrenex.common.db.migration.MIGRATION_31_32
import com.galrenex.common.db.migration.MIGRATION_32_34
import com.galrenex.common.db.migration.MIGRATION_34_35
import com.galrenex.common.db.migration.MIGRATION_35_36
import com.galrenex.common.db.migration.MIGRATION_36_37
import com.galrenex.common.db.migration.MIGRATION_37_38
import com.galrenex.common.db.migration.MIGRATION_38_39
import com.galrenex.common.db.migration.MIGRATION_39_40
import com.galrenex.common.db.migration.MIGRATION_40_41
import com.galrenex.common.db.migration.MIGRATION_41_42

/**
 * With exportSchema false, Room writes no schema file at build time. Any change to these entity
 * classes therefore needs a higher DB_VERSION and a matching migration. Without one, opening an
 * existing database fails because this builder sets no destructive fallback.
 */
@Database(
    entities = [FabricEntity::class, FamilyEntity::class, DeviceEntity::class, MessageEntity::class, SecurityLogEntity::class, CallRecordEntity::class, SupportMatterSubDeviceEntity::class, RoomEntity::class, RelatedDeviceEntity::class, GroupEntity::class, SceneEntity::class, AlarmEntity::class, LocalSceneEntity::class, ThermostatSystemEntity::class, ThermostatRoomEntity::class, ThermostatPreferenceEntity::class, ThermostatScheduleEntity::class],
    version = AppConstants.DB_VERSION,
    exportSchema = false
)
/**
 * These converters apply to every entity and DAO in this database. Each converter maps a custom
 * field type to a storable column value and back again.
 */
@TypeConverters(CommonTypeConverter::class, TemperatureUnitConverter::class, ThermostatRoomTypeConverter::class, PreferenceNameConverter::class, ThermostatDayOfWeekConverter::class, LocalSceneEntityTypeConverter::class, SceneEntityTypeConverter::class)
abstract class AppDatabase : RoomDatabase() {

    /**
     * Room generates the body of each DAO accessor in its subclass of AppDatabase, so adding a
     * table means adding its entity above and an abstract accessor here.
     */
    abstract fun fabricDao(): FabricDao
    abstract fun familyDao(): FamilyDao
    abstract fun deviceDao(): DeviceDao
    abstract fun messageDao(): MessageDao
    abstract fun securityLogDao():SecurityLogDao
    abstract fun callRecordDao(): CallRecordDao
    abstract fun supportMatterSubDeviceDao(): SupportMatterSubDeviceDao
    abstract fun relatedDeviceDao(): RelatedDeviceDao
    abstract fun groupDao(): GroupDao
    abstract fun roomDao(): RoomDao
    abstract fun sceneDao(): SceneDao
    abstract fun alarmDao(): AlarmDao
    abstract fun localSceneDao(): LocalSceneDao
    abstract fun thermostatScheduleDao(): ThermostatScheduleDao
    abstract fun thermostatSystemDao(): ThermostatSystemDao
    abstract fun thermostatRoomDao(): ThermostatRoomDao
    abstract fun thermostatPreferenceDao(): ThermostatPreferenceDao

    companion object {
        @Volatile
        private var INSTANCE: AppDatabase? = null

        fun getInstance(context: Context): AppDatabase {
            // This is double-checked locking. Once INSTANCE is set, calls return it without taking
            // the lock. The second null check inside synchronized stops two threads that both saw
            // null from each building a database.
            return INSTANCE ?: synchronized(this) {
                // The application context is used so that the singleton does not hold on to the
                // caller's Activity. Room chains the migrations by their start and end versions.
                // For example, a file at version 32 runs MIGRATION_32_34 and then MIGRATION_34_35,
                // continuing until it reaches DB_VERSION.
                val instance = INSTANCE ?: Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java,
                    "nspanelpro_database"
                )
                    // 添加数据库迁移策略
                    .addMigrations(
                        MIGRATION_31_32,
                        MIGRATION_32_34,
                        MIGRATION_34_35,
                        MIGRATION_35_36,
                        MIGRATION_36_37,
                        MIGRATION_37_38,
                        MIGRATION_38_39,
                        MIGRATION_39_40,
                        MIGRATION_40_41,
                        MIGRATION_41_42
                    )
                    .build()
                // INSTANCE is published before returning, so every later call takes the lock-free
                // path and gets this same object.
                INSTANCE = instance
                instance
            }
        }
    }
}
