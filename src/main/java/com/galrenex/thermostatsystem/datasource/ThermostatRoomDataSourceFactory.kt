/*
 * Builds room data sources from stored room entities and picks the implementation by room type. A
 * process-wide singleton holds the application context, one device repository and one room
 * repository, and every data source it creates shares them. Each createDataSource call returns a
 * new instance.
 */
package com.galrenex.thermostatsystem.datasource

import android.content.Context
import com.galrenex.common.db.entity.ThermostatRoomEntity
import com.galrenex.common.model.ThermostatRoomType
import com.galrenex.common.repository.DeviceRepository
import com.galrenex.common.repository.thermostat_system.ThermostatRoomRepositoryImpl

/**
 * 工厂类，根据 ThermostatRoomEntity 创建相应的 DataSource
 */
class ThermostatRoomDataSourceFactory private constructor(private val context: Context) {

    private val deviceRepository = DeviceRepository.getInstance(context)
    private val thermostatRoomRepository = ThermostatRoomRepositoryImpl.getInstance(context)

    companion object {
        private const val TAG = "ThermostatRoomDataSourceFactory"

        @Volatile
        private var INSTANCE: ThermostatRoomDataSourceFactory? = null

        fun getInstance(context: Context): ThermostatRoomDataSourceFactory {
            return INSTANCE ?: synchronized(this) {
                // Stores applicationContext so the singleton keeps no shorter-lived Context. The
                // second null check inside the lock stops two threads from creating separate
                // instances.
                INSTANCE ?: ThermostatRoomDataSourceFactory(context.applicationContext).also {
                    INSTANCE = it
                }
            }
        }
    }

    /**
     * 根据 ThermostatRoomEntity 创建 DataSource
     */
    fun createDataSource(room: ThermostatRoomEntity): ThermostatRoomDataSource {
        // Has no else branch, so a new ThermostatRoomType will not compile until it is mapped
        // here.
        return when (room.type) {
            ThermostatRoomType.TRV -> TrvRoomDataSource(
                context,
                room,
                deviceRepository,
                thermostatRoomRepository
            )

            ThermostatRoomType.SensorSwitch, ThermostatRoomType.SensorVirtualSwitch -> {
                NonTrvRoomDataSource(
                    context,
                    room,
                    deviceRepository,
                    thermostatRoomRepository
                )
            }
        }
    }
}
