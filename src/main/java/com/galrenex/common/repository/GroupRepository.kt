/*
 * Keeps one shared repository over the group DAO, with an in-memory map of groups keyed by
 * groupId. Write methods call the DAO first and then mirror the change into the map. getGroupById
 * reads the map first and fills it from the database on a miss. The list, ID-batch and Flow
 * queries go straight to the DAO. initializeGroupCache preloads the map from every stored group,
 * and every update passes through getNewGroup so that a missing familyName is taken from the
 * stored row.
 */
package com.galrenex.common.repository

import android.content.Context
import android.util.Log
import com.galrenex.common.db.AppDatabase
import com.galrenex.common.db.dao.GroupDao
import com.galrenex.common.db.entity.GroupEntity
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import org.json.JSONObject

/**
 * 分组仓库类
 * 封装分组数据访问逻辑，提供统一的数据操作接口
 */
class GroupRepository(context: Context) {
    companion object {
        private const val TAG = "GroupRepository"
        @Volatile
        private var instance: GroupRepository? = null
        fun getInstance(context: Context): GroupRepository {
            // Double-checked locking: the volatile field makes a finished instance visible to the
            // unlocked first read, and the second check inside synchronized stops two threads from
            // both building one. The repository is always built from the application context.
            return instance ?: synchronized(this) {
                instance ?: GroupRepository(context.applicationContext).also { instance = it }
            }
        }
    }

    private val groupDao: GroupDao = AppDatabase.getInstance(context).groupDao()
    /**
     * Plain mutable map with no locking; it changes only through this class, so database writes
     * made by other code are not reflected here.
     */
    private val groupEntityCacheMap: MutableMap<String, GroupEntity> = mutableMapOf()

    /**
     * 初始化分组缓存
     */
    suspend fun initializeGroupCache() {
        // Adds or overwrites entries but never removes any, so a repeated call keeps cached groups
        // that were deleted from the database in the meantime.
        getAllGroups().forEach {
            groupEntityCacheMap[it.groupId] = it
        }
    }
    
    /**
     * 保存分组
     */
    suspend fun saveGroup(group: GroupEntity) {
        // The DAO write comes first, so if it throws, the map is left unchanged.
        groupDao.insertGroup(group)
        groupEntityCacheMap[group.groupId] = group
    }
    
    /**
     * 保存多个分组
     */
    suspend fun saveGroups(groups: List<GroupEntity>) {
        groupDao.insertGroups(groups)
        groups.forEach { groupEntityCacheMap[it.groupId] = it }
    }
    
    /**
     * 更新或插入分组
     */
    suspend fun upsertGroup(group: GroupEntity) {
        try { // 检查分组是否已存在
            // The existence check reads the DAO directly rather than the cache. A stored row takes
            // the update path with familyName merging, while a new row is inserted as given. Any
            // exception is logged and rethrown.
            val existingGroup = groupDao.getGroupById(group.groupId)

            if (existingGroup != null) { // 分组已存在，执行更新
                Log.d(TAG, "群组已存在，更新群组: ${group.groupId}")
                updateGroup(group) // 注意：这里调用 updateGroup 而不是 groupDao.updateGroup
            } else { // 分组不存在，执行插入
                Log.d(TAG, "群组不存在，插入新群组: ${group.groupId}")
                groupDao.insertGroup(group)
                groupEntityCacheMap[group.groupId] = group//cache
            }
        } catch (e: Exception) {
            Log.e(TAG, "更新或插入群组失败: ${group.groupId}", e)
            throw e
        }
    }
    
    /**
     * 更新分组
     */
    suspend fun updateGroup(group: GroupEntity) {
        // If the stored row has familyName "A" and the incoming one has null, "A" is written. An
        // incoming "B" stays "B". The map receives the merged object.
        val newGroup = getNewGroup(group)
        groupDao.updateGroup(newGroup)
        groupEntityCacheMap[group.groupId] = newGroup
    }
    
    /**
     * 删除分组
     */
    suspend fun deleteGroup(group: GroupEntity) {
        groupDao.deleteGroup(group)
        groupEntityCacheMap.remove(group.groupId)
    }
    
    /**
     * 通过ID删除分组
     */
    suspend fun deleteGroupById(groupId: String) {
        groupDao.deleteGroupById(groupId)
        groupEntityCacheMap.remove(groupId)
    }
    
    /**
     * 清除所有分组
     */
    suspend fun clearAllGroups() {
        groupDao.deleteAllGroups()
        groupEntityCacheMap.clear()
    }
    
    /**
     * 通过ID获取分组
     */
    suspend fun getGroupById(groupId: String): GroupEntity? {
        // A null DAO result is not cached, so an unknown id queries the database on every call.
        groupEntityCacheMap[groupId]?.let { return it }

        // 如果缓存未命中，从数据库查询
        return groupDao.getGroupById(groupId)?.also {
            groupEntityCacheMap[groupId] = it
        }
    }
    
    /**
     * 通过ID获取分组实时数据
     */
    fun getGroupFlowById(groupId: String): Flow<GroupEntity?> {
        return groupDao.getGroupFlowById(groupId)
    }
    
    /**
     * 获取所有分组
     */
    suspend fun getAllGroups(): List<GroupEntity> {
        return groupDao.getAllGroups()
    }
    
    /**
     * 获取所有分组实时数据
     */
    fun getAllGroupsFlow(): Flow<List<GroupEntity>> {
        return groupDao.getAllGroupsFlow()
    }
    /**
     * 根据群组ID列表批量查询群组
     */
    suspend fun getGroupsByIds(groupIds: List<String>): List<GroupEntity> {
        return try {
            // An empty list returns before the DAO is called. Query failures become an empty list,
            // which callers cannot tell apart from no matches.
            if (groupIds.isEmpty()) {
                Log.d(TAG, "群组ID列表为空，返回空列表")
                return emptyList()
            }
            Log.d(TAG, "批量查询群组: $groupIds")
             groupDao.getGroupsByIds(groupIds)
        } catch (e: Exception) {
            Log.e(TAG, "批量查询群组失败", e)
            emptyList()
        }
    }
    /**
     * 根据群组ID列表批量查询群组
     */
    fun getGroupsFlowByIds(groupIds: List<String>): Flow<List<GroupEntity>> {
        // Only exceptions thrown while building the Flow are caught here; errors raised during
        // collection reach the collector.
        return try {
            if (groupIds.isEmpty()) {
                Log.d(TAG, "群组ID列表为空，返回空列表")
                return flowOf(emptyList())
            }
            Log.d(TAG, "批量查询群组: $groupIds")
            groupDao.getGroupsFlowByIds(groupIds)
        } catch (e: Exception) {
            Log.e(TAG, "批量查询群组失败", e)
            return flowOf(emptyList())
        }
    }
    /**
     * 处理群组名称变更事件
     */
    suspend fun handleGroupNameChange(message: JSONObject)
    {
        // Throws if "id" or "name" is missing or not a String. An unknown group is skipped
        // silently.
        val existingGroup = getGroupById(groupId = message.get("id") as String)
        if (existingGroup != null) {
            val updateGroup = existingGroup.copy(
                name = message.get("name") as String
            )
            updateGroup(updateGroup)
        }
    }

    suspend fun deleteGroupsExcludeIds(groupIds: List<String>) {
         try {
             // The map is trimmed only after the database delete succeeds; if that delete fails,
             // the map is left as it was.
             groupDao.deleteGroupsExcludeIds(groupIds)
         } catch (e: Exception) {
            Log.e(TAG, "删除群组失败", e)
             throw e
         }
        try {
              groupEntityCacheMap.entries.removeIf { !groupIds.contains(it.key) }
              Log.d(TAG, "成功删除不在列表中的群组")
        } catch (e: Exception) {
             Log.e(TAG, "删除群组失败", e)
             throw e
        }
    }
    /**
     * 用数据库中的旧分组补全缺失的家庭名称
     */
    private suspend fun getNewGroup(group: GroupEntity): GroupEntity {
        val newGroup = group
        // This is a second DAO read, separate from upsertGroup's check. With no stored row, the
        // group is returned unchanged.
        groupDao.getGroupById(group.groupId)?.let {
            return newGroup.copy(familyName = newGroup.familyName ?: it.familyName)
        }
        return newGroup
    }
}
