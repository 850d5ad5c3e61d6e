/*
 * Backs the room lookups with the room DAO taken from the app database singleton, and passes each
 * call straight through with no caching or mapping. A process-wide instance comes from
 * getInstance. It is built from the application context, so no shorter-lived context is held.
 */
package com.galrenex.common.repository.room

import android.content.Context

import com.galrenex.common.db.AppDatabase
import com.galrenex.common.db.dao.RoomDao
import com.galrenex.common.db.entity.RoomEntity

import kotlinx.coroutines.flow.Flow

/**
 * 实体查询相关操作的具体实现
 * 通过Dao，去调用对应的数据库操作
 * */
class RoomRepositoryImpl(context: Context) : RoomRepository {

    /** Dao对象，用于调用数据库相关内置方法*/
    private val roomDao: RoomDao = AppDatabase.getInstance(context.applicationContext).roomDao()

    companion object {
        private const val TAG = "RoomRepositoryImpl"
        
        // Volatile, so a thread that skips the lock still sees a fully published instance.
        @Volatile
        private var INSTANCE: RoomRepositoryImpl? = null
        
        /**
         * 通过工厂方法获取单例实例
         */
        fun getInstance(context: Context): RoomRepositoryImpl {
            return INSTANCE ?: synchronized(this) {
                // Checked again inside the lock because another thread may have created the
                // instance between the first check and taking the lock.
                INSTANCE ?: run {
                    val instance = RoomRepositoryImpl(context.applicationContext)
                    INSTANCE = instance
                    instance
                }
            }
        }
    }

    /**
     * 根据房间ID查询房间信息，响应式
     * 数据发生改变时，会导致数据发生变更
     * */
    override fun getRoomFlowById(roomId: String): Flow<RoomEntity?> {
        return roomDao.getRoomFlowById(roomId)
    }

    /**
     * 根据房间ID查询房间信息，非响应式
     * 不影响UI，对数据存在概念的临时使用场景
     *
     * */
    override suspend fun getRoomById(roomId: String): RoomEntity? {
        return roomDao.getRoomById(roomId)
    }
}
