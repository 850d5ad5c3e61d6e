/*
 * Serves as one shared entry point for two kinds of local data: per-device timer lists kept in
 * memory and mirrored as JSON in SecureConfigManager under the ORIGINAL_TIMERS key, and scene
 * records read and written through LocalSceneDao. The timer map is loaded once at construction,
 * and every set or remove call rewrites the whole map to storage. Scene methods pass straight
 * through to the DAO: queries hand back the DAO's Flows, while writes and single lookups are
 * suspend calls that need a coroutine.
 */
package com.galrenex.common.repository

import android.annotation.SuppressLint
import android.content.Context

import com.galrenex.common.db.AppDatabase
import com.galrenex.common.db.dao.LocalSceneDao
import com.galrenex.common.db.entity.LocalSceneEntity
import com.galrenex.common.log.Logger
import com.galrenex.common.model.Timer
import com.galrenex.common.setting_config.SecureConfigManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import kotlinx.coroutines.flow.Flow

@SuppressLint("StaticFieldLeak")
class LocalSceneRepository(context: Context) {

    companion object {
        @Volatile
        private var INSTANCE: LocalSceneRepository? = null

        /**
         * Returns the stored instance when there is one; otherwise builds one from the application
         * context rather than the caller's context.
         */
        fun getInstance(context: Context): LocalSceneRepository {
            return INSTANCE ?: synchronized(this) {
                LocalSceneRepository(context.applicationContext).also {
                    INSTANCE = it
                }
            }
        }
    }

    private val localSceneDao = AppDatabase.getInstance(context).localSceneDao()

    private val gson = Gson()


    //定时器原始数据
    private var originalTimers: MutableMap<String, List<Timer>> = mutableMapOf()

    init {
        // 从本地存储恢复数据
        try {
            val timerJson = SecureConfigManager.getString("ORIGINAL_TIMERS")
            val type = object : TypeToken<MutableMap<String, List<Timer>>>() {}.type
            // A stored value replaces the whole map rather than merging into it; any parse error
            // is caught below.
            originalTimers = gson.fromJson(timerJson, type)
            Logger.d("LocalSceneRepository", "初始化定时器源数据:$originalTimers")
        } catch (e: Exception) {
            Logger.e("LocalSceneRepository", "初始化定时器源数据失败: $e")
        }
    }

    /**
     * 设置设备定时器源数据
     */
    fun setDeviceTimers(deviceId: String, timers: List<Timer>) {
        // Replaces any earlier list for the same device, then serializes the whole map so storage
        // matches memory after each change.
        originalTimers[deviceId] = timers
        SecureConfigManager.putString("ORIGINAL_TIMERS", gson.toJson(originalTimers))
    }

    /**
     * 删除设备定时器源数据
     */
    fun removeDeviceTimers(deviceId: String) {
        // Removing an id that is not present still rewrites the stored JSON, unchanged.
        originalTimers.remove(deviceId)
        SecureConfigManager.putString("ORIGINAL_TIMERS", gson.toJson(originalTimers))
    }

    /**
     * 获取完整原始数据
     */
    fun getAllTimer(): Map<String, List<Timer>> {
        // Returns the in-memory map itself, not a copy, so later set and remove calls show through
        // to holders of this result.
        return originalTimers
    }


    // ================== CRUD Operations ==================

    suspend fun insertScene(scene: LocalSceneEntity): Long {
        return localSceneDao.insert(scene)
    }

    suspend fun insertAllScenes(scenes: List<LocalSceneEntity>) {
        localSceneDao.insertAll(scenes)
    }

    suspend fun updateScene(scene: LocalSceneEntity) {
        localSceneDao.update(scene)
    }

    suspend fun deleteScene(scene: LocalSceneEntity) {
        localSceneDao.delete(scene)
    }

    suspend fun deleteSceneByRelatedId(relatedId: String) {
        localSceneDao.deleteByRelatedId(relatedId)
    }

    suspend fun deleteAllScenes() {
        localSceneDao.deleteAll()
    }

    // ================== Query Operations ==================

    fun getAllScenes(): Flow<List<LocalSceneEntity>> {
        return localSceneDao.getAllScenes()
    }

    suspend fun getSceneByRelatedId(relatedId: String): LocalSceneEntity? {
        return localSceneDao.getSceneByRelatedId(relatedId)


    }

    fun getScenesByTriggerType(triggerType: String): Flow<List<LocalSceneEntity>> {
        return localSceneDao.getScenesByTriggerType(triggerType)
    }

    // 根据触发设备的 deviceid 查询场景
    fun getScenesByDeviceId(deviceId: String): Flow<List<LocalSceneEntity>> {
        return localSceneDao.getScenesByDeviceId(deviceId)
    }

    fun getScenesByActionDeviceId(deviceId: String): Flow<List<LocalSceneEntity>> {
        return localSceneDao.getScenesByActionDeviceId(deviceId)
    }

    // 根据定时器 timerid 查询场景
    fun getScenesByTimerId(timerId: String): Flow<List<LocalSceneEntity>> {
        return localSceneDao.getScenesByTimerId(timerId)
    }

    // 根据定时器类型查询场景
    fun getScenesByTimerType(timerType: String): Flow<List<LocalSceneEntity>> {
        return localSceneDao.getScenesByTimerType(timerType)
    }

    suspend fun deleteScenes(scenes: List<LocalSceneEntity>) {
        localSceneDao.deleteScenes(scenes)
    }

    suspend fun deleteScenesByRelatedIds(relatedIds: List<String>) {
        localSceneDao.deleteScenesByRelatedIds(relatedIds)
    }

    suspend fun deleteScenesByRelatedIdContains(containStr: String) {
        localSceneDao.deleteScenesByRelatedIdContains(containStr)
    }

    suspend fun insertOrReplaceScenes(scenes: List<LocalSceneEntity>) {
        localSceneDao.insertOrReplaceScenes(scenes)
    }
}
