/*
 * Keeps the family list in memory and mirrors it into the local Room tables for families and
 * rooms. Each write first publishes the new FamilyInfo on a state flow. It then compares that
 * value with the stored families and rooms, announces the ids of removed rooms on a shared flow,
 * deletes what is gone and upserts the rest. setFamilyInfo runs writes in the background, one at a
 * time, behind a mutex. Name lookups read the in-memory value, while lookups and updates by id go
 * straight to the DAOs.
 */
package com.galrenex.common.repository.familyInfo

import android.content.Context
import android.util.Log

import com.galrenex.common.db.AppDatabase
import com.galrenex.common.db.dao.FamilyDao
import com.galrenex.common.db.dao.RoomDao
import com.galrenex.common.db.entity.FamilyEntity
import com.galrenex.common.db.entity.FamilyWithRooms

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class FamilyInfoRepository(private val context: Context) {
    private val familyDao: FamilyDao = AppDatabase.getInstance(context).familyDao()
    private val roomDao: RoomDao = AppDatabase.getInstance(context).roomDao()

    /**
     * Stays null until the first write, and familyInfoFlow hides that null from collectors.
     */
    private val _familyInfoFlow = MutableStateFlow<FamilyInfo?>(null)

    /**
     * Makes each background write finish its whole delete-and-upsert pass before the next one
     * starts.
     */
    private val setFamilyInfoMutex = Mutex()

    // 房间删除事件流（用于通知需要重新加载的设备）
    private val _roomDeletionEventFlow = MutableSharedFlow<RoomDeletionEvent>(
        replay = 0,
        extraBufferCapacity = 10
    )
    /**
     * With replay 0, only collectors that are active at emit time receive an event. emit suspends
     * the write once 10 events are waiting for a slow collector.
     */
    val roomDeletionEventFlow: SharedFlow<RoomDeletionEvent> =
        _roomDeletionEventFlow.asSharedFlow()

    companion object {
        private const val TAG = "FamilyInfoRepository"

        // Singleton instance
        @Volatile private var instance: FamilyInfoRepository? = null

        // Double-checked locking over the volatile field. Only the application context is kept, so
        // a passed Activity is not retained.
        fun getInstance(context: Context): FamilyInfoRepository {
            return instance
                ?: synchronized(this) {
                instance
                    ?: FamilyInfoRepository(context.applicationContext).also {
                        instance = it
                    }
            }
        }
    }

    /**
     * Returns before the write finishes; overlapping calls are applied one at a time in call
     * order.
     */
    fun setFamilyInfo(familyInfo: FamilyInfo) {
        // 在一个协程作用域中调用 suspend 函数
        CoroutineScope(Dispatchers.Default).launch(start = CoroutineStart.UNDISPATCHED) {
            // With an UNDISPATCHED start, the lock is requested on the caller's thread before
            // setFamilyInfo returns, so waiting writes queue in call order.
            setFamilyInfoMutex.withLock { setFamilyInfoSuspend(familyInfo) }
        }
    }

    // Suspend function to handle database operations
    suspend fun setFamilyInfoSuspend(familyInfo: FamilyInfo) {
        // 先发布新的家庭信息，再获取数据库中当前的家庭和房间信息
        _familyInfoFlow.value = familyInfo

        // These reads happen after the new value is published, so collectors can see the new info
        // before the tables match it.
        val currentFamiliesFromDb = familyDao.getAllFamiliesList()
        val currentRoomsFromDb = roomDao.getAllRooms()

        val newFamilyIds = familyInfo.familyList.map { it.id }.toSet()
        // A family whose roomList is null adds no ids. Example: stored rooms a and b, new list
        // holds only a, so roomsToDelete is [b].
        val newRoomIds = familyInfo.familyList.flatMap {familyEntity -> familyEntity.roomList?.map { it.id }.orEmpty() }.toSet()


        val familiesToDelete = currentFamiliesFromDb.filter { it.id !in newFamilyIds }
        val roomsToDelete = currentRoomsFromDb.filter { it.id !in newRoomIds }

        // Delete any families and rooms that are no longer present
        // 删除不存在的家庭 房间删除在家庭删除之前
        if (roomsToDelete.isNotEmpty()) {
            val deletedRoomIds = roomsToDelete.map { it.id }.toSet()

            Log.i(TAG, "检测到房间删除: $deletedRoomIds")

            // 发送房间删除事件，通知需要重新加载的设备
            _roomDeletionEventFlow.emit(RoomDeletionEvent(deletedRoomIds))
        }

        if (roomsToDelete.isNotEmpty()) {
            Log.i(
                TAG,
                "Deleting ${roomsToDelete.size} rooms: ${roomsToDelete.map { it.id }}"
            )
            roomDao.deleteRooms(roomsToDelete)
        }
        if (familiesToDelete.isNotEmpty()) {
            Log.i(
                TAG,
                "Deleting ${familiesToDelete.size} families: ${familiesToDelete.map { it.id }}"
            )
            familyDao.deleteFamilies(familiesToDelete)
        }

        // 再插入新的家庭和房间
        // Upsert families and rooms
        familyDao.upsertFamilies(familyInfo.familyList)

        // Prepare a list to hold rooms with correct parentId
        val roomsToUpsert = familyInfo.familyList.flatMap { familyEntity ->
            familyEntity.roomList?.map { room -> room.copy(familyId = familyEntity.id) }.orEmpty()
        }


        // Each room is copied with familyId set to the id of the family that lists it, which
        // overrides whatever familyId the room carried.
        if (roomsToUpsert.isNotEmpty()) {
            roomDao.upsertRooms(roomsToUpsert)
        }

    }

    /**
     * filterNotNull means collectors wait until the first write. As a StateFlow, it gives each
     * collector only the latest value.
     */
    val familyInfoFlow: Flow<FamilyInfo>
        get() = _familyInfoFlow.filterNotNull()

    /**
     * Synchronous read of the last published value, which is null before any write.
     */
    fun getFamilyInfo(): FamilyInfo? {
        return _familyInfoFlow.value
    }

    /**
     * Returns null when nothing has been published yet or when currentFamilyId matches no family
     * in the list.
     */
    fun getCurrentFamilyName(): String? {
        val familyInfo = _familyInfoFlow.value ?: return null
        val currentFamilyId = familyInfo.currentFamilyId
        return familyInfo.familyList.find { it.id == currentFamilyId }?.name
    }

    suspend fun getFamilyWithRooms(familyId: String): FamilyWithRooms? {
        return familyDao.getFamilyWithRooms(familyId)
    }

    suspend fun getFamilyById(id: String): FamilyEntity?{
        return familyDao.getFamilyById(id)
    }

    /**
     * Writes only to the database and leaves the in-memory FamilyInfo unchanged, so the name
     * lookups keep returning the old name.
     */
    suspend fun updateFamily(family:FamilyEntity){
        familyDao.updateFamily(family)
    }

    // 根据 ID 获取家庭名称
    fun getFamilyNameById(id: String?): String? {
        // A null id, like an empty cache or an unmatched id, yields null.
        if (id == null) return null

        val familyInfo = _familyInfoFlow.value ?: return null

        return familyInfo.familyList.find { it.id == id }?.name
    }
}
