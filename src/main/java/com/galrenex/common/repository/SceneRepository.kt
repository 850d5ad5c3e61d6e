package com.galrenex.common.repository

import android.content.Context
import com.galrenex.common.db.AppDatabase
import com.galrenex.common.db.dao.SceneDao
import com.galrenex.common.db.entity.SceneEntity
import kotlinx.coroutines.flow.Flow

/**
 * The cloud scenes of the account, kept in the scenes table.
 */
class SceneRepository(context: Context) {
    companion object {
        @Volatile
        private var instance: SceneRepository? = null

        fun getInstance(context: Context): SceneRepository {
            return instance ?: synchronized(this) {
                // The first call fixes the instance; later contexts are ignored.
                instance ?: SceneRepository(context.applicationContext).also { instance = it }
            }
        }
    }

    private val sceneDao: SceneDao = AppDatabase.getInstance(context).sceneDao()

    fun getAllScenes(): Flow<List<SceneEntity>> = sceneDao.getAllScenes()

    suspend fun getScenesByIds(ids: List<String>): List<SceneEntity> = sceneDao.getScenesByIds(ids)

    suspend fun getSceneById(id: String): SceneEntity? = sceneDao.getSceneById(id)

    fun getSceneFlowById(id: String): Flow<SceneEntity?> = sceneDao.getSceneFlowById(id)

    suspend fun insertScenes(scenes: List<SceneEntity>) = sceneDao.insertScenes(scenes)

    suspend fun updateScene(scene: SceneEntity) = sceneDao.updateScene(scene)

    suspend fun deleteSceneById(id: String) = sceneDao.deleteSceneById(id)

    /**
     * A scene not stored here is left alone.
     */
    suspend fun updateSceneIconIndex(sceneId: String, iconIndex: Int) {
        val scene = sceneDao.getSceneById(sceneId) ?: return
        // Writes back the stored row with only iconIndex changed.
        sceneDao.updateScene(scene.copy(iconIndex = iconIndex))
    }
}
