/*
 * Gives the app a single shared repository for thermostat systems that passes reads, live
 * observations, writes and reordering to the DAO taken from the app database. The instance is
 * created lazily under a lock and keeps only the DAO. Reads and Flow observers forward their
 * results unchanged. Insert and update log before and after the write and rethrow any exception.
 * Update also stamps updatedAt with the current time before saving.
 */
package com.galrenex.common.repository.thermostat_system

import android.content.Context
import android.util.Log

import com.galrenex.common.db.AppDatabase
import com.galrenex.common.db.dao.ThermostatSystemDao
import com.galrenex.common.db.entity.ThermostatSystemEntity
import com.galrenex.common.db.entity.ThermostatSystemWithRooms
import com.galrenex.common.log.Logger

import kotlinx.coroutines.flow.Flow

/**
 * 温控系统仓库实现
 */
class ThermostatSystemRepositoryImpl(
    context: Context
) : ThermostatSystemRepository {

    companion object {
        private const val TAG = "ThermostatSystemRepo"

        @Volatile
        private var INSTANCE: ThermostatSystemRepositoryImpl? = null

        fun getInstance(context: Context): ThermostatSystemRepositoryImpl {
            // Double-checked locking: once INSTANCE is set, the fast path skips the lock.
            return INSTANCE ?: synchronized(this) {
                // The second check inside the lock stops two threads that both saw null from each
                // building an instance. Passing the application context keeps the singleton from
                // holding a shorter-lived context.
                INSTANCE ?: ThermostatSystemRepositoryImpl(
                    context.applicationContext
                ).also { INSTANCE = it }
            }
        }
    }

    /**
     * The DAO is resolved once at construction and reused by every method.
     */
    private val systemDao: ThermostatSystemDao = AppDatabase.getInstance(context.applicationContext).thermostatSystemDao()

    // ===== 基础查询 =====

    override suspend fun getAllThermostatSystems(): List<ThermostatSystemEntity> {
        val systems = systemDao.getAllSystems()
        Log.d(TAG, "getAllThermostatSystems: 返回 ${systems.size} 个系统")
        return systems
    }

    override fun observeAllThermostatSystems(): Flow<List<ThermostatSystemEntity>> {
        Log.d(TAG, "observeAllThermostatSystems: 创建 Flow")
        return systemDao.observeAllSystems()
    }

    override suspend fun getThermostatSystemById(systemId: String): ThermostatSystemEntity? {
        return systemDao.getSystemById(systemId)
    }

    override fun observeThermostatSystem(systemId: String): Flow<ThermostatSystemEntity?> {
        return systemDao.observeThermostatSystem(systemId)
    }

    override fun observeThermostatSystemWithRooms(systemId: String): Flow<ThermostatSystemWithRooms?> {
        return systemDao.observeThermostatSystemWithRooms(systemId)
    }

    override suspend fun getThermostatSystemWithRooms(systemId: String): ThermostatSystemWithRooms? {
        return systemDao.getSystemWithRooms(systemId)
    }

    // ===== 特定查询 =====

    override suspend fun getAllThermostatSystemsWithRooms(): List<ThermostatSystemWithRooms> {
        return systemDao.getAllSystemsWithRooms()
    }

    // ===== 数据修改 =====

    override suspend fun insertThermostatSystem(system: ThermostatSystemEntity) {
        Logger.d(TAG, "insertThermostatSystem: systemId=${system.id}, name=${system.name}")
        try {
            systemDao.insertSystem(system)
            Logger.d(TAG, "insertThermostatSystem: 成功")
        } catch (e: Exception) {
            Logger.e(TAG, "insertThermostatSystem: 失败 - ${e.message}")
            // The log line is the only handling; rethrowing lets callers still see the failure.
            throw e
        }
    }

    override suspend fun updateThermostatSystem(system: ThermostatSystemEntity) {
        Logger.d(TAG, "updateThermostatSystem: systemId=${system.id}, name=${system.name}")
        try {
            // copy leaves the caller's object untouched and overwrites whatever updatedAt it
            // carried with the current epoch milliseconds.
            val updated = system.copy(updatedAt = System.currentTimeMillis())
            systemDao.updateSystem(updated)
            Logger.d(TAG, "updateThermostatSystem: 成功")
        } catch (e: Exception) {
            Logger.e(TAG, "updateThermostatSystem: 失败 - ${e.message}")
            throw e
        }
    }

    override suspend fun deleteThermostatSystem(systemId: String) {
        Logger.d(TAG, "deleteThermostatSystem: systemId=$systemId")
        // There is no try/catch here, so a failure propagates without a log entry.
        systemDao.deleteSystem(systemId)
    }

    // ===== 排序 =====

    override suspend fun updateThermostatSystemOrder(orderedIds: List<String>) {
        Logger.d(TAG, "updateThermostatSystemOrder: orderedIds=$orderedIds")
        // The list is passed in its given order; turning positions into stored sort values is left
        // to the DAO.
        systemDao.updateSortOrders(orderedIds)
    }
}
