package com.galrenex.common.manager.group

import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * 群组状态管理类
 * 用于实现类似Android SharedPreferences的状态管理机制，支持批量属性更新和单属性更新
 * 
 * ## 🚀 性能优化说明
 * 本管理器已针对按 groupId 过滤监听进行了优化：
 * 
 * ### ⚡ 性能优化
 * - 缓存按 groupId 过滤的 Flow，避免重复创建
 * - 使用 distinctUntilChanged 过滤重复值，减少不必要的 UI 刷新
 * - 监听特定属性而非整个状态对象，提高精确度和性能
 * 
 * ### 📝 使用建议
 * 
 * #### 推荐用法（最佳性能）
 * ```kotlin
 * // 监听特定属性（只有该属性变化时触发）
 * GroupStatusManager.observeStatusProperty("group123", "temperature")
 *     .collect { value -> /* 更新UI */ }
 * 
 * // 监听在线状态变化
 * GroupStatusManager.observeOnlineStatus("group123")
 *     .collect { isOnline -> /* 更新UI */ }
 * ```
 * 
 * #### 避免使用（性能较差）
 * ```kotlin
 * // 不推荐：监听整个状态对象，其他属性变化也会触发
 * GroupStatusManager.observeGroupStatus("group123")
 *     .collect { status -> /* ... */ }
 * ```
 * 
 * ## 📋 功能特性
 * - 支持按 groupId 过滤监听
 * - 支持按单个属性过滤监听  
 * - 支持批量属性更新
 * - 支持群组在线状态监听
 */
object GroupStatusManager {

    private const val TAG = "GroupStatusManager"

    /**
     * 群组状态数据类
     */
    data class GroupStatus(
        val groupId: String,
        val isOnline: Boolean = true,
        val status: Map<String, Any> = emptyMap()
    )

    // 使用独立的作用域管理缓存 Flow
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    // 群组序列号管理
    private val groupSeqMap = mutableMapOf<String, Int>()
    
    // 群组旧状态管理（用于状态变化检测）
    private val _groupOldStatus = mutableMapOf<String, GroupStatus>()

    // 群组列表状态
    private val _groupStatesFlow = MutableStateFlow<Map<String, GroupStatus>>(mutableMapOf())
    /**
     * Callers get a read-only view. All writes go through the methods of this object.
     */
    val groupStates: StateFlow<Map<String, GroupStatus>> = _groupStatesFlow.asStateFlow()

    // 缓存按 groupId 过滤的 Flow，避免重复创建相同的过滤逻辑
    private val groupStatusFlowCache = mutableMapOf<String, SharedFlow<GroupStatus?>>()
    private val groupOnlineFlowCache = mutableMapOf<String, SharedFlow<Boolean>>()
    private val groupStatusPropertyFlowCache =
        mutableMapOf<String, MutableMap<String, SharedFlow<Any?>>>()

    // ========== 群组序列号管理方法 ==========

    /**
     * 更新群组序列号
     * @param groupId 群组ID
     * @param newSeq 新的序列号
     */
    fun updateGroupSeq(groupId: String, newSeq: Int) {
        val currentSeq = groupSeqMap[groupId]
        /**
         * The sequence number only moves forward. An equal or smaller value is ignored. For
         * example, with current 5, a newSeq of 5 or 3 leaves 5 stored, and a newSeq of 6 stores 6.
         */
        if (currentSeq == null || currentSeq < newSeq) {
            groupSeqMap[groupId] = newSeq
        }
    }

    /**
     * 检查群组序列号是否需要更新
     * @param groupId 群组ID
     * @param newSeq 新的序列号
     * @return true 如果新序列号更大或者不存在，false 如果新序列号更小
     */
    fun isGroupSeqNewer(groupId: String, newSeq: Int): Boolean {
        val currentSeq = groupSeqMap[groupId]
        // This uses the same comparison as updateGroupSeq, so true here means updateGroupSeq would
        // store newSeq.
        return currentSeq == null || currentSeq < newSeq
    }

    /**
     * 获取群组当前序列号
     * @param groupId 群组ID
     * @return 当前序列号，如果群组不存在则返回 null
     */
    fun getGroupSeq(groupId: String): Int? {
        return groupSeqMap[groupId]
    }

    /**
     * 清除指定群组的序列号记录
     * @param groupId 群组ID
     */
    fun clearGroupSeq(groupId: String) {
        groupSeqMap.remove(groupId)
    }

    /**
     * 清除所有群组的序列号记录
     */
    fun clearAllGroupSeq() {
        groupSeqMap.clear()
    }

    // ========== 群组状态管理方法 ==========
    
    /**
     * 获取群组的旧状态
     * @param groupId 群组ID
     * @return 群组旧状态，如果不存在则返回 null
     */
    fun getOldGroupStatus(groupId: String): GroupStatus? {
        return _groupOldStatus[groupId]
    }
    
    /**
     * 根据群组状态判断在线状态
     * 注意：此方法已废弃，请使用 isGroupOnline 方法
     * @param groupStatus 群组状态，可能为 null
     * @return 在线状态，当前始终为 Online
     */
    @Deprecated(
        "请使用 isGroupOnline 方法",
        ReplaceWith("isGroupOnline(groupId)")
    )
    /**
     * This ignores its argument and always returns Online.
     */
    fun getOnlineStatus(groupStatus: GroupStatus?): OnlineStatus {
        return OnlineStatus.Online
    }
    
    /**
     * 根据群组ID获取在线状态
     * 注意：此方法已废弃，请使用 isGroupOnline 方法
     * @param groupId 群组ID
     * @return 在线状态，当前始终为 Online
     */
    @Deprecated(
        "请使用 isGroupOnline 方法",
        ReplaceWith("isGroupOnline(groupId)")
    )
    fun getOnlineStatusByGroupId(groupId: String): OnlineStatus {
        return getOnlineStatus(getGroupStatus(groupId))
    }

    private fun getGroupStatusFlow(groupId: String): SharedFlow<GroupStatus?> {
        // There is one shared flow per groupId. SharingStarted.Lazily starts it on the first
        // subscriber and keeps it running in scope afterwards. replay = 1 gives a late collector
        // the latest value at once.
        return groupStatusFlowCache.getOrPut(groupId) {
            groupStates
                .map { it[groupId] }
                .distinctUntilChanged() // 过滤重复值，避免不必要的刷新
                .shareIn(scope, SharingStarted.Lazily, replay = 1)
        }
    }

    private fun getGroupOnlineFlow(groupId: String): SharedFlow<Boolean> {
        return groupOnlineFlowCache.getOrPut(groupId) {
            groupStates
                .map { it[groupId]?.isOnline ?: true }
                .distinctUntilChanged()
                .shareIn(scope, SharingStarted.Lazily, replay = 1)
        }
    }

    /**
     * Flows are cached in two levels, groupId then key. Repeated calls with the same pair return
     * the same SharedFlow.
     */
    private fun getGroupStatusPropertyFlow(groupId: String, key: String): SharedFlow<Any?> {
        return groupStatusPropertyFlowCache
            .getOrPut(groupId) { mutableMapOf() }
            .getOrPut(key) {
                groupStates
                    .map { it[groupId]?.status?.get(key) }
                    .distinctUntilChanged() // 关键优化：只有该属性变化时才通知
                    .shareIn(scope, SharingStarted.Lazily, replay = 1)
            }
    }

    // ========== 公共 API ==========
    /**
     * 更新群组状态（支持批量属性更新）
     * @param groupId 群组ID
     * @param isOnline 在线状态
     * @param status 状态属性映射（可选，支持批量更新多个属性）
     */
    fun updateGroupStatus(groupId: String, isOnline: Boolean, status: Map<String, Any>? = null) {
        Log.d(TAG, "更新群组状态 - groupId: $groupId, isOnline: $isOnline, status: $status")
        
        // 将当前的状态先设置为旧状态
        if (_groupStatesFlow.value[groupId] != null) {
            // The snapshot is taken before the update below, so the old status holds the value
            // from just before this call. If the group does not exist yet, nothing is written here
            // and any earlier old status is kept.
            _groupOldStatus[groupId] = _groupStatesFlow.value[groupId]!!
            Log.d(TAG, "将当前的状态先设置为旧状态 - groupId: $groupId, status: ${_groupOldStatus[groupId]}")
        }
        
        // MutableStateFlow.update may run this block more than once if another writer changes the
        // value first. The block therefore builds a new map from currentMap instead of mutating
        // it.
        _groupStatesFlow.update { currentMap ->
            val currentStatus = currentMap[groupId]
            
            // 检查是否真的有变化，避免不必要的更新
            if (currentStatus?.isOnline == isOnline && (status == null || status.isEmpty())) {
                Log.d(TAG, "群组状态未变化 - groupId: $groupId")
                // Returning the same map makes StateFlow treat the value as unchanged, so no
                // collector is notified.
                return@update currentMap
            }
            
            val newStatus = when {
                currentStatus == null -> {
                    // 新建群组状态
                    GroupStatus(
                        groupId = groupId,
                        isOnline = isOnline,
                        status = status ?: emptyMap()
                    )
                }
                // Reached only for an existing group with no new properties, so only isOnline
                // changes.
                status.isNullOrEmpty() -> {
                    // 只更新在线状态
                    currentStatus.copy(isOnline = isOnline)
                }
                else -> {
                    // 批量更新属性
                    val updatedStatus = currentStatus.status.toMutableMap()
                    // This is a merge. Incoming keys overwrite existing ones, and keys not in
                    // status are kept. No key is ever removed here. For example, {a=1, b=2} merged
                    // with {b=3} gives {a=1, b=3}.
                    status.forEach { (key, value) ->
                        updatedStatus[key] = value
                        Log.d(TAG, "更新状态属性 - key: $key, value: $value")
                    }
                    currentStatus.copy(isOnline = isOnline, status = updatedStatus)
                }
            }
            
            Log.d(TAG, "新群组状态: $newStatus")
            currentMap.toMutableMap().apply {
                this[groupId] = newStatus
            }
        }
    }

    /**
     * 更新群组状态属性
     * @param groupId 群组ID
     * @param key 属性键
     * @param value 属性值
     */
    fun updateStatusProperty(groupId: String, key: String, value: Any) {
        Log.d(TAG, "更新群组状态属性 - groupId: $groupId, key: $key, value: $value")
        
        // 将当前的状态先设置为旧状态
        if (_groupStatesFlow.value[groupId] != null) {
            _groupOldStatus[groupId] = _groupStatesFlow.value[groupId]!!
        }
        
        _groupStatesFlow.update { currentMap ->
            // 如果群组不存在，不进行更新
            val currentStatus = currentMap[groupId] ?: return@update currentMap
            
            val currentValue = currentStatus.status[key]
            // Values are compared with ==, so an equal value leaves the map and the flows
            // untouched.
            if (currentValue == value) {
                Log.d(TAG, "群组状态属性未变化 - groupId: $groupId, key: $key")
                return@update currentMap
            }
            
            val updatedStatus = currentStatus.status.toMutableMap().apply {
                this[key] = value
            }
            
            val newStatus = currentStatus.copy(status = updatedStatus)
            Log.d(TAG, "新群组状态: $newStatus")
            
            currentMap.toMutableMap().apply {
                this[groupId] = newStatus
            }
        }
    }
    
    /**
     * 批量更新群组状态属性
     * @param groupId 群组ID
     * @param properties 属性映射
     */
    fun updateStatusProperties(groupId: String, properties: Map<String, Any>) {
        Log.d(TAG, "批量更新群组状态属性 - groupId: $groupId, properties: $properties")
        
        // 将当前的状态先设置为旧状态
        if (_groupStatesFlow.value[groupId] != null) {
            _groupOldStatus[groupId] = _groupStatesFlow.value[groupId]!!
        }
        
        _groupStatesFlow.update { currentMap ->
            val currentStatus = currentMap[groupId] ?: return@update currentMap
            
            val updatedStatus = currentStatus.status.toMutableMap()
            // As in updateGroupStatus, this merges and never removes keys. Unlike that method, a
            // missing group is not created here.
            properties.forEach { (key, value) ->
                updatedStatus[key] = value
                Log.d(TAG, "更新状态属性 - key: $key, value: $value")
            }
            
            val newStatus = currentStatus.copy(status = updatedStatus)
            Log.d(TAG, "新群组状态: $newStatus")
            
            // StateFlow compares values with equals. If the merged properties match the existing
            // ones, the new map equals the old one and nothing is emitted.
            currentMap.toMutableMap().apply {
                this[groupId] = newStatus
            }
        }
    }

    /**
     * 清理指定群组的状态
     * @param groupId 群组ID
     */
    fun clearGroupStatusByGroupId(groupId: String) {
        // 清理旧状态缓存
        _groupOldStatus.remove(groupId)
        _groupStatesFlow.update { currentMap -> currentMap - groupId }
        
        // 清理 Flow 缓存
        groupStatusFlowCache.remove(groupId)
        groupOnlineFlowCache.remove(groupId)
        // This drops every cached per-key flow of the group in one step.
        groupStatusPropertyFlowCache.remove(groupId)
    }

    /**
     * 获取群组状态属性
     * @param groupId 群组ID
     * @param key 属性键
     * @return 属性值，如果不存在则返回 null
     */
    fun getStatusProperty(groupId: String, key: String): Any? {
        val value = _groupStatesFlow.value[groupId]?.status?.get(key)
        Log.d(TAG, "获取群组状态属性 - groupId: $groupId, key: $key, value: $value")
        return value
    }

    /**
     * 监听特定状态属性变化
     *
     * 当指定的状态属性发生变化时，相关的 Flow 会发射新的值
     * 监听器只会收到指定 groupId 的状态变化
     *
     * @param groupId 群组ID
     * @param key 状态属性键
     * @return Flow<Any?> 返回一个 Flow，包含属性的当前值和后续变化
     *
     * @sample
     * ```kotlin
     * GroupStatusManager.observeStatusProperty("group123", "temperature")
     *     .collect { temperature ->
     *         println("群组温度更新: $temperature")
     *     }
     * ```
     */
    fun observeStatusProperty(groupId: String, key: String): Flow<Any?> {
        Log.d(TAG, "开始监听群组状态属性 - groupId: $groupId, key: $key")
        // 关键优化：这个 Flow 是缓存的，确保不会错过属性变化
        // distinctUntilChanged 确保只有当该属性真正改变时才发送值
        return getGroupStatusPropertyFlow(groupId, key)
    }

    /**
     * 监听群组在线状态变化
     *
     * 当指定群组的在线状态发生变化时，相关的 Flow 会发射新的值
     * 监听器只会收到指定 groupId 的在线状态变化
     *
     * @param groupId 群组ID
     * @return Flow<Boolean> true 表示在线，false 表示离线
     *
     * @sample
     * ```kotlin
     * GroupStatusManager.observeOnlineStatus("group123")
     *     .collect { isOnline ->
     *         println("群组在线状态: $isOnline")
     *     }
     * ```
     */
    fun observeOnlineStatus(groupId: String): Flow<Boolean> {
        Log.d(TAG, "开始监听群组在线状态 - groupId: $groupId")
        return getGroupOnlineFlow(groupId)
    }

    /**
     * 获取指定群组的状态
     * @param groupId 群组ID
     * @return 群组状态，如果不存在则返回 null
     */
    fun getGroupStatus(groupId: String): GroupStatus? {
        val status = _groupStatesFlow.value[groupId]
        Log.d(TAG, "获取群组状态 - groupId: $groupId, status: $status")
        return status
    }

    /**
     * 获取指定群组的状态属性
     * @param groupId 群组ID
     * @return 群组状态属性映射，如果群组不存在则返回空映射
     */
    fun getStatus(groupId: String): Map<String, Any> {
        val status = _groupStatesFlow.value[groupId]?.status ?: emptyMap()
        Log.d(TAG, "获取群组状态 - groupId: $groupId, status: $status")
        return status
    }

    /**
     * 判断群组是否在线
     * @param groupId 群组ID
     * @return 当前始终返回 true
     */
    fun isGroupOnline(groupId: String): Boolean  {
        // This ignores groupId and always returns true, even when the stored GroupStatus has
        // isOnline = false. getOnlineGroupIds, by contrast, reads the stored flag.
        return true
    }

    /**
     * 添加新群组
     * @param groupId 群组ID
     * @param isOnline 在线状态，默认 false
     * @param status 初始状态属性，默认空
     * @return true 表示添加成功，false 表示群组已存在
     */
    fun addGroup(
        groupId: String,
        isOnline: Boolean = false,
        status: Map<String, Any> = emptyMap()
    ): Boolean {
        Log.d(TAG, "添加新群组 - groupId: $groupId, isOnline: $isOnline, status: $status")
        
        // Existing groups are left unchanged and reported with false. Their isOnline and status
        // are not overwritten.
        if (_groupStatesFlow.value.containsKey(groupId)) {
            Log.d(TAG, "群组已存在 - groupId: $groupId")
            return false
        }
        
        _groupStatesFlow.update { currentMap ->
            val newStatus = GroupStatus(groupId, isOnline, status)
            Log.d(TAG, "新群组状态: $newStatus")
            currentMap.toMutableMap().apply {
                this[groupId] = newStatus
            }
        }
        return true
    }

    /**
     * 批量添加新群组
     * @param groups 群组状态列表
     * @return 添加成功的群组ID列表
     */
    fun addGroups(groups: List<GroupStatus>): List<String> {
        Log.d(TAG, "批量添加新群组 - groups: $groups")
        
        val addedGroupIds = mutableListOf<String>()
        // If the same groupId appears more than once in groups, the first entry wins and later
        // ones are logged as already present.
        _groupStatesFlow.update { currentMap ->
            val updatedMap = currentMap.toMutableMap()
            groups.forEach { group ->
                if (!updatedMap.containsKey(group.groupId)) {
                    updatedMap[group.groupId] = group
                    addedGroupIds.add(group.groupId)
                    Log.d(TAG, "添加群组成功 - groupId: ${group.groupId}")
                } else {
                    Log.d(TAG, "群组已存在 - groupId: ${group.groupId}")
                }
            }
            updatedMap
        }
        return addedGroupIds
    }

    /**
     * 删除群组
     * @param groupId 群组ID
     */
    fun removeGroup(groupId: String) {
        Log.d(TAG, "删除群组状态 - groupId: $groupId")
        _groupStatesFlow.update { currentMap ->
            val updatedMap = currentMap.toMutableMap()
            // Only the state map changes. The old status, the sequence number and the cached flows
            // for this group remain, and those cached flows emit null or their defaults
            // afterwards.
            updatedMap.remove(groupId)
            updatedMap
        }
    }


    /**
     * 清空所有群组数据
     */
    fun clearAll() {
        Log.d(TAG, "清空所有群组状态")
        // Only the state map is reset. Sequence numbers, old statuses and cached flows are left as
        // they are.
        _groupStatesFlow.value = mutableMapOf()
    }


    /**
     * 获取所有群组ID
     * @return 群组ID列表
     */
    fun getAllGroupIds(): List<String> {
        val groupIds = _groupStatesFlow.value.keys.toList()
        Log.d(TAG, "获取所有群组ID - groupIds: $groupIds")
        return groupIds
    }

    /**
     * 获取所有在线群组ID
     * @return 在线群组ID列表
     */
    fun getOnlineGroupIds(): List<String> {
        // This reads the stored isOnline field of each group.
        val groupIds = _groupStatesFlow.value.filter { it.value.isOnline }.keys.toList()
        Log.d(TAG, "获取所有在线群组ID - groupIds: $groupIds")
        return groupIds
    }

    /**
     * 获取群组状态 Flow（优化版本）
     *
     * 注意：如果只需要监听特定属性的变化，强烈建议使用以下方法以获得更好的性能：
     * - observeStatusProperty(groupId, key) - 只监听特定属性
     * - observeOnlineStatus(groupId) - 只监听在线状态
     *
     * 这个方法会在群组状态中的任何属性变化时触发，性能较差
     *
     * @param groupId 群组ID
     * @return Flow<GroupStatus?> 返回完整的群组状态
     *
     * @sample
     * ```kotlin
     * // 不推荐：监听整个状态对象，其他属性变化也会触发
     * GroupStatusManager.observeGroupStatus("group123")
     *     .collect { status -> }
     *
     * // 推荐：只监听特定属性，性能更好
     * GroupStatusManager.observeStatusProperty("group123", "temperature")
     *     .collect { temperature -> }
     * ```
     */
    fun observeGroupStatus(groupId: String): Flow<GroupStatus?> {
        Log.d(TAG, "开始监听特定群组状态 - groupId: $groupId")
        // 注意：这个方法会在群组状态中的任何属性变化时触发
        // 如果只需要监听特定属性，建议使用 observeStatusProperty(groupId, key)
        return getGroupStatusFlow(groupId)
    }

    /**
     * 清理资源
     * 
     * 在应用退出或不再需要该管理器时调用，以释放资源和内存。
     * 
     * @sample
     * ```kotlin
     * // 在 Activity/Fragment 的 onDestroy() 中清理
     * override fun onDestroy() {
     *     super.onDestroy()
     *     GroupStatusManager.cleanup()
     * }
     * 
     * // 在 Application 的 onTerminate() 中清理
     * override fun onTerminate() {
     *     super.onTerminate()
     *     GroupStatusManager.cleanup()
     * }
     * ```
     */
    fun cleanup() {
        // The clearing runs later on Dispatchers.Default, not before this returns. The scope is
        // not cancelled, so flows that were already shared keep running for their current
        // collectors.
        scope.launch {
            // 清理所有缓存
            groupStatusFlowCache.clear()
            groupOnlineFlowCache.clear()
            groupStatusPropertyFlowCache.clear()
        }
    }

    /**
     * 根据前缀获取符合条件的状态属性
     * @param groupId 群组ID
     * @param prefix 状态属性键前缀
     * @return 群组状态属性映射，如果群组不存在则返回空映射
     */
    fun observeStatusPrefix(groupId: String, prefix: String): Flow<Map<String, Any>> {
        Log.d(TAG, "开始监听群组状态前缀属性 - groupId: $groupId, prefix: $prefix")
        // This flow is not cached, so every call builds a new chain. Keys are matched with
        // startsWith, so the prefix "temp" keeps "temperature" and "tempMax". An empty prefix
        // keeps every key.
        return groupStates.map { map -> map[groupId]?.status ?: emptyMap() }.map { status ->
            status.filterKeys { it.startsWith(prefix) }
        }.distinctUntilChanged()
    }

    // 在线状态枚举
    enum class OnlineStatus {
        Online,
    }
}
