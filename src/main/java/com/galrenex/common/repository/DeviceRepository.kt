/*
 * Keeps DeviceEntity records in the app database through a DAO and mirrors looked-up entities in a
 * synchronized in-memory map keyed by deviceId, as a single instance per process. Writes go to the
 * DAO first and then put the same entity into the map. Id lookups check the map, fall back to the
 * DAO and store what they get. The Flow methods always read the DAO and skip the map; some combine
 * it with PannelsRepository's screen device ids to keep only devices on the screen list. As an
 * IDeviceRepository.Stub it also serves synchronous lookups and listener registrations, each
 * registration collecting on its own IO scope.
 */
package com.galrenex.common.repository

import android.content.Context
import android.util.Log

import com.galrenex.common.db.AppDatabase
import com.galrenex.common.db.dao.DeviceDao
import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.model.IDeviceEntityListener
import com.galrenex.common.model.IDevicesChangedListener
import com.galrenex.common.model.ISubscribeCallback
import com.galrenex.common.protocol.functions.InfoShowCardFunction
import com.galrenex.common.repository.pannels.PannelsRepository
import com.galrenex.common.setting_config.UIIDCommonConfig
import com.galrenex.common.static_message.StaticDataManager
import com.galrenex.common.utils.CoroutineScopeUtils
import com.galrenex.common.utils.pairwise

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map

import java.util.Collections

/**
 * 设备仓库类，继承自 IDeviceRepository.Stub
 *
 * 负责管理 DeviceEntity 的 CRUD 操作
 * 作为性能优化层，通过内存缓存提升重复访问的响应速度
 */
class DeviceRepository(private val context: Context) : IDeviceRepository.Stub() {

    /**
     * Every database read and write in this class goes through this DAO. Writes made on the DAO
     * directly bypass deviceEntityCacheMap, so the map only stays in step with changes made
     * through this class's methods.
     */
    internal val deviceDao: DeviceDao = AppDatabase.getInstance(context).deviceDao()

    /**
     * 设备实体内存缓存
     * 用于存储已通过Repository访问过的设备实体
     * Key: deviceId, Value: DeviceEntity
     */
    internal val deviceEntityCacheMap = Collections.synchronizedMap(mutableMapOf<String, DeviceEntity?>())

    companion object {
        private const val TAG = "DeviceRepository"
        // Volatile lets a thread that reads INSTANCE outside the lock see a fully published
        // instance, which the double-checked getInstance below depends on.
        @Volatile
        private var INSTANCE: DeviceRepository? = null
        /**
         * 获取Repository实例（手动单例）
         */
        fun getInstance(context: Context): DeviceRepository {
            return INSTANCE ?: synchronized(this) {
                // The second null check inside the lock stops two threads that both saw null from
                // creating two repositories. Storing the application context keeps the singleton
                // from holding on to an Activity.
                INSTANCE ?: DeviceRepository(context.applicationContext).also { instance ->
                    INSTANCE = instance
                }
            }
        }
    }

    /**
     * 初始化设备缓存
     * 加载所有设备到 deviceEntityCacheMap
     * 提升后续查询性能
     */
    suspend fun initializeDeviceCache() {
        // Fills the map with every stored row. Entries then stay until a delete method removes
        // them, because id lookups never reload a key whose cached value is non-null.
        getAllDevices().forEach { deviceEntityCacheMap[it.deviceId] = it }
    }

    /**
     * 保存单个设备
     */
    suspend fun saveDevice(device: DeviceEntity) = withContext(Dispatchers.IO) {
        // The right-hand side runs first: withCreatedAt fills createdAt, then also inserts into
        // the DAO. If the insert throws, the map is never written. The row and the cached entry
        // are the same object.
        deviceEntityCacheMap[device.deviceId] = withCreatedAt(device).also{ deviceDao.insertDevice(
            it
        )}
    }

    /**
     * 批量保存设备
     */
    suspend fun saveDevices(devices: List<DeviceEntity>) = withContext(Dispatchers.IO) {
        saveDevicesWithCreatedAt(devices)
    }

    /**
     * 更新或插入设备
     * 如果设备存在则更新，如果不存在则插入
     */
    suspend fun upsertDevice(device: DeviceEntity) {
        try {
            // Reads the DAO rather than the map, so the insert-or-update choice follows what is
            // stored. A stale cached entry does not decide it.
            val existingDevice = deviceDao.getDeviceById(device.deviceId)
            if (existingDevice != null) {
                // 设备已存在，更新设备
                Log.d(TAG, "设备已存在，更新设备: ${device.deviceId}")
                updateDevice(device)
            } else {
                // 设备不存在，插入新设备
                Log.d(TAG, "设备不存在，插入新设备: ${device.deviceId}")
                saveDevice(device)
            }
        } catch (e: Exception) {
            Log.e(TAG, "更新或插入设备失败: ${device.deviceId}", e)
            // Rethrown after logging so the caller still sees the failure. Neither branch has
            // touched the map if the DAO call itself threw.
            throw e
        }
    }

    /**
     * 更新设备
     */
    suspend fun updateDevice(device: DeviceEntity)= withContext(Dispatchers.IO) {
        // Merges family fields from the stored row, then fills createdAt. Inside also, it is the
        // withCreatedAt result, so the updated row and the cached entry match. Example: stored
        // familyId "f1" and createdAt 1000, incoming familyId "" and createdAt null: both the
        // written and the cached entity get familyId "f1" and createdAt 1000.
        mergedOldDevice(device).let {
            deviceEntityCacheMap[device.deviceId] = withCreatedAt(it).also { deviceDao.updateDevice(it) }
        }
    }

    /**
     * 删除设备
     *
     */
    suspend fun deleteDevice(device: DeviceEntity) = withContext(Dispatchers.IO) {
        // The DAO result is ignored. The function returns whatever the map held for the id, which
        // is null if it was never cached.
        deviceDao.deleteDevice(device).let { deviceEntityCacheMap.remove(device.deviceId) }
    }

    /**
     * 根据ID删除设备
     *
     */
    suspend fun deleteDeviceById(deviceId: String) = withContext(Dispatchers.IO) {
        deviceDao.deleteDeviceById(deviceId).let { deviceEntityCacheMap.remove(deviceId) }
    }

    /**
     * 批量删除设备（根据设备ID列表）
     *
     */
    suspend fun deleteDevicesById(deviceIds: List<String>) = withContext(Dispatchers.IO) {
        // Each id is removed from the map one by one after the single DAO batch delete.
        deviceDao.deleteDevicesById(deviceIds).let { deviceIds.forEach { deviceEntityCacheMap.remove(it) } }
    }

    /**
     * 清空所有设备
     *
     */
    suspend fun clearAllDevices() = withContext(Dispatchers.IO) {
        deviceDao.deleteAllDevices().let { deviceEntityCacheMap.clear() }
    }

    /**
     * 根据ID获取设备
     * 优先从缓存中查找，提升性能
     */
    suspend fun getDeviceById(deviceId: String): DeviceEntity? = withContext(Dispatchers.IO) {
        // 先从缓存中查找，如果存在直接返回
        deviceEntityCacheMap[deviceId] ?: deviceDao.getDeviceById(deviceId).also {
            // A null from the DAO is stored too. A stored null reads the same as a missing key, so
            // an unknown id goes back to the DAO on every call.
            deviceEntityCacheMap[deviceId] = it
        }
    }

    /**
     * 从缓存中获取设备（仅用于性能优化）
     * 如果缓存中不存在，返回null（不查询数据库）
     */
    fun getDeviceCacheById(deviceId: String): DeviceEntity? {
        // Null means either that the id was never looked up or that it was looked up and not
        // found. The two cases cannot be told apart here.
        return deviceEntityCacheMap[deviceId]
    }

    /**
     * 获取当前面板自己的DeviceEntity
     * @return DeviceEntity 如果找不到返回null
     */
    suspend fun getPanelEntity(): DeviceEntity? {
        val deviceId = StaticDataManager.getDeviceID()
        // Unlike getDeviceById, this does not switch to Dispatchers.IO, so on a cache miss the DAO
        // call runs in the caller's coroutine context.
        return deviceEntityCacheMap[deviceId] ?: deviceDao.getDeviceById(deviceId).also {
            deviceEntityCacheMap[deviceId] = it
        }
    }

    /**
     * 获取设备（添加监听者，观察变化）
     *
     */
    fun getDeviceFlowById(deviceId: String): Flow<DeviceEntity?> = deviceDao.getDeviceFlowById(deviceId)


    /**
     * 根据 mac 获取 Zigbee 设备
     *
     */
    suspend fun getZigbeeDeviceByMac(mac: String): DeviceEntity? = withContext(Dispatchers.IO) {
        deviceDao.getZigbeeDeviceByMac(mac)
    }

    /**
     * 获取所有设备
     *
     */
    suspend fun getAllDevices(): List<DeviceEntity> = withContext(Dispatchers.IO) {
        // Reads the DAO only. It neither uses nor fills the map; initializeDeviceCache is what
        // copies this result into it.
        deviceDao.getAllDevices()
    }

    /**
     * 获取设备（添加监听者，观察变化）
     *
     * deviceId 对应的设备不一定在屏幕列表中
     */
    fun getInScreenListDeviceFlowById(deviceId: String): Flow<DeviceEntity?> {
        val deviceFlow = getDeviceFlowById(deviceId)
        val allScreenDeviceIdsFlow = PannelsRepository.getAllScreenDeviceIdsFlow()

        // combine emits nothing until both flows have emitted once. After that it recomputes
        // whenever either the device row or the set of screen ids changes.
        return combine(
            deviceFlow,
            allScreenDeviceIdsFlow
        ) { entity, visibleUiIds -> filterInScreenDevice(deviceId, entity, visibleUiIds) }
    }

    /**
     * 获取屏幕列表中的所有设备（监听变化）
     */
    fun getScreenListAllDevicesFlow(): Flow<List<DeviceEntity>> {
        val allDevicesFlow = getAllDevicesFlow()
        val allScreenDeviceIdsFlow = PannelsRepository.getAllScreenDeviceIdsFlow()

        return combine(
            allDevicesFlow,
            allScreenDeviceIdsFlow
        ) { deviceList, visibleUiIds -> filterScreenListDevices(deviceList, visibleUiIds) }
    }

    /**
     *  根据 deviceId 获取设备（仅在屏幕列表中有效）
     *  如果设备在屏幕列表中，返回 DeviceEntity；否则返回 null
     */
    suspend fun getDeviceInScreenListById(deviceId: String): DeviceEntity? {
        val isInScreenList = PannelsRepository.isShowablePannelsContainsItem(deviceId)
        val isMyself = deviceId == StaticDataManager.getDeviceID()
        // The panel's own device id is always allowed through, even when the panel list does not
        // contain it.
        return if (isInScreenList || isMyself) getDeviceById(deviceId) else null
    }

    /**
     * 获取屏幕列表中的所有设备（非流式）
     */
    suspend fun getScreenListAllDevices(): List<DeviceEntity> = withContext(Dispatchers.IO) {
        // Reads the DAO, not the map. PannelsRepository.getAllScreenDeviceIds() and getDeviceID()
        // are called again for each device in the list.
        deviceDao.getAllDevices().filter { device ->
            PannelsRepository.getAllScreenDeviceIds().contains(device.deviceId) ||
                    device.deviceId == StaticDataManager.getDeviceID()
        }
    }

    /**
     * 获取所有设备（添加监听者，使用Flow）
     */
    fun getAllDevicesFlow(): Flow<List<DeviceEntity>> = deviceDao.getAllDevicesFlow()

    /**
     * 根据父设备 ID 获取所有子设备（添加监听者，使用Flow）
     */
    fun getDevicesByParentIdFlow(parentId: String): Flow<List<DeviceEntity>> =
        deviceDao.getDevicesByParentIdFlow(parentId)

    /**
     * 批量查询设备
     *
     * @param deviceIds 设备ID列表
     * @return List<DeviceEntity> 设备列表
     */
    suspend fun getDevicesByIds(deviceIds: List<String>): List<DeviceEntity> = withContext(Dispatchers.IO) {
        getDevicesByIdsInIo(deviceIds)
    }

    /**
     * 批量查询设备（使用Flow，提供更好的响应式支持）
     *
     * @param deviceIds 设备ID列表
     * @return Flow<List<DeviceEntity>> 设备列表的Flow流
     */
    fun getDevicesFlowByIds(deviceIds: List<String>): Flow<List<DeviceEntity>> = try {
        // An empty id list returns a one-item flow of an empty list without querying the DAO. The
        // catch only covers errors thrown while the flow is built, not errors raised later while
        // it is collected.
        if (deviceIds.isEmpty()) {
            Log.d(TAG, "设备ID列表为空，返回空列表")
            flowOf(emptyList())
        } else {
            Log.d(TAG, "批量查询设备: $deviceIds")
            deviceDao.getDevicesFlowByIds(deviceIds)
        }
    } catch (e: Exception) {
        Log.e(TAG, "批量查询设备失败", e)
        flowOf(emptyList())
    }

    /**
     * 根据 UiId 列表批量查询设备
     *
     * @param uiIds UiId列表
     * @return List<DeviceEntity> 设备列表
     */
    suspend fun getDevicesByUiIds(uiIds: List<Int>): List<DeviceEntity> = withContext(Dispatchers.IO) {
        getDevicesByUiIdsInIo(uiIds)
    }

    /**
     * 根据 UiId 列表批量查询设备（使用Flow，提供更好的响应式支持）
     *
     * @param uiIds UiId列表
     * @return Flow<List<DeviceEntity>> 设备列表的Flow流
     */
    fun getDevicesFlowByUiIds(uiIds: List<Int>): Flow<List<DeviceEntity>> = try {
        // Same empty-list shortcut and catch scope as getDevicesFlowByIds, keyed by uiId instead
        // of deviceId.
        if (uiIds.isEmpty()) {
            Log.d(TAG, "UiId 列表为空，返回空列表")
            flowOf(emptyList())
        } else {
            Log.d(TAG, "批量查询设备 uiIds: $uiIds")
            deviceDao.getDevicesFlowByUiIds(uiIds)
        }
    } catch (e: Exception) {
        Log.e(TAG, "批量查询设备失败", e)
        flowOf(emptyList())
    }

    /**
     * 处理设备名称变更
     *
     * 此方法在IO线程中执行
     *
     * @param deviceid 设备ID
     * @param name 新名称
     */
    suspend fun handleDeviceNameChange(deviceid: String, name: String) = withContext(Dispatchers.IO) {
        // The helper takes the name first and the id second, the reverse of this method's
        // parameters.
        handleDeviceNameChangeInIo(name, deviceid)
    }

    /**
     * 处理设备数据，在更新前合并旧设备的familyName和familyId（如果新数据中为空）,以此应对其他面板上报设备信息时的缺少familyName和familyId的情况
     * @param device 设备实体
     * @return DeviceEntity 处理后的设备实体
     */
    private suspend fun mergedOldDevice(device: DeviceEntity):DeviceEntity = withContext(Dispatchers.IO) {
        // With no stored row the incoming device is returned unchanged. familyName falls back only
        // when null, so an empty string is kept. familyId falls back when null or empty. Example:
        // incoming familyName "" and familyId "" with stored "Home"/"f1" gives familyName "" and
        // familyId "f1".
        return@withContext deviceDao.getDeviceById(device.deviceId)?.let {
            device.copy(
                familyName = device.familyName ?: it.familyName,
                familyId =  if(device.familyId.isNullOrEmpty()) it.familyId else device.familyId,
            )
        } ?: device
    }

    /**
     * 处理设备入网时间字段对应的逻辑
     * @param device 设备实体
     * @return DeviceEntity 处理后的设备实体
     */
    internal suspend fun withCreatedAt(device: DeviceEntity): DeviceEntity {
        // 情况1：实体的 createdAt 不为空，直接使用，无需查询数据库
        if (device.createdAt != null) {
            Log.d(TAG, "${device.name}传入实体有设备入网时间：${device.createdAt}") // 关键日志
            return device
        }
        // 情况2：实体 createdAt 为空，查询数据库已有值
        val existingDevice: DeviceEntity? = deviceDao.getDeviceById(device.deviceId)
        // The safe call covers both a missing row and a stored row whose createdAt is null. Either
        // way it falls through to case 3. This method does no dispatcher switch of its own;
        // saveDevice and updateDevice call it inside Dispatchers.IO.
        if (existingDevice?.createdAt != null) { // 避免数据库值为null时返回null
            Log.d(TAG, "${device.name}数据库实体有设备入网时间：${existingDevice.createdAt}") // 关键日志
            return device.copy(createdAt = existingDevice.createdAt)
        }
        // 情况3：数据库中也无值，设置当前时间
        val currentTime = System.currentTimeMillis()
        Log.d(TAG, "${device.name}入网时间设置为当前时间：$currentTime") // 关键日志
        return device.copy(createdAt = currentTime)
    }

    /** 删除不在列表中的设备
     * @param deviceIds 设备ID列表
     * @param uiIds UiId列表
     */
    suspend fun deleteDevicesExcept(
        deviceIds: List<String>,
        uiIds: List<Int>
    ) {
        // 先删除数据库中的设备
        try {
            Log.d(TAG, "删除不在列表中的设备，保留设备ID: $deviceIds, 保留UiId: $uiIds")
            // The database delete runs first. If it throws, the map is left untouched and the
            // exception reaches the caller.
            deviceDao.deleteDevicesExcept(deviceIds, uiIds)
        } catch (e: Exception) {
            Log.e(TAG, "删除设备失败", e)
            throw e
        }
        // 从内存缓存中移除对应的设备
        try {
            // Iterating the keys of a synchronizedMap must hold the map's lock. A key is selected
            // when neither its id nor its entity's uiId is kept, and null-valued keys are always
            // selected. Example: keep ["a"] and [5], cache {a→uiId 3, b→uiId 5, c→uiId 7, d→null}:
            // c and d are removed.
            val removedCacheIds = synchronized(deviceEntityCacheMap) { deviceEntityCacheMap.keys.filter { id ->
                deviceEntityCacheMap[id]?.let { entity ->
                    !deviceIds.contains(id) && !uiIds.contains(entity.uiId)
                } ?: true
            } }
            // Removal happens after the lock is released. Each remove is synchronized on its own.
            removedCacheIds.forEach { deviceEntityCacheMap.remove(it) }
            Log.d(TAG, "成功删除设备，已从缓存中移除 ${removedCacheIds.size} 个设备")
        } catch (e: Exception) {
            Log.e(TAG, "删除设备失败", e)
            throw e
        }
    }

    /**
     * 同步获取单个设备
     *
     */
    override fun getDeviceByIdSync(deviceId: String): DeviceEntity? {
        // Synchronous binder path: on a miss it calls the blocking DAO query on the calling thread
        // and caches the result, null included.
        return deviceEntityCacheMap[deviceId] ?: deviceDao.getDeviceByIdSync(deviceId).also {
            deviceEntityCacheMap[deviceId] = it
        }
    }

    /**
     * The status a device card shows: the card info of the device's protocol at its current online
     * status (its "type" picks the card's layout), empty when the protocol gives none.
     */
    @Suppress("UNCHECKED_CAST")
    suspend fun getDeviceDetailStatus(deviceId: String): Map<String, Any> =
        ((getDeviceById(deviceId)?.let { UIIDCommonConfig.createProtocol(it.uiId) } as? InfoShowCardFunction)
            ?.getCardShowInfo(context, DeviceStatusManager.getOnlineStatusByDeviceId(deviceId), deviceId)
            ?.first() as? Map<String, Any>) ?: emptyMap()

    /**
     * The status a group card shows: as a device's, since a group is stored as a device (with its
     * uiId) and its status under its id in DeviceStatusManager.
     */
    suspend fun getGroupDetailStatus(groupId: String): Map<String, Any> = getDeviceDetailStatus(groupId)

    /**
     * 注册设备变化监听器
     */
    override fun registerNonSubDevicesChangedListener(listener: IDevicesChangedListener): ISubscribeCallback {
        // Each registration gets its own CoroutineScope on Dispatchers.IO, separate from other
        // listeners' collections.
        val scope = CoroutineScope(Dispatchers.IO)
        val binder = listener.asBinder()
        // Runs the collection through launchWithDeathBinder with the listener's binder and returns
        // its ISubscribeCallback to the remote caller.
        return CoroutineScopeUtils.launchWithDeathBinder(scope, binder) {
            // The panel's own sub-devices are left out; each change hands the listener the
            // previous and the current list.
            NonSubDeviceFilterFlow(getAllDevicesFlow())
                .distinctUntilChanged()
                .pairwise()
                .collect(NonSubDevicesCollector(listener))
        }
    }

    /**
     * Uses the same per-registration scope and binder pattern as above, handing deviceId, timeout
     * and listener to awaitDeviceEntity.
     */
    override fun registerDeviceEntityListener(
        deviceId: String,
        timeout: Long,
        listener: IDeviceEntityListener
    ): ISubscribeCallback {
        val scope = CoroutineScope(Dispatchers.IO)
        val binder = listener.asBinder()
        return CoroutineScopeUtils.launchWithDeathBinder(scope, binder) { awaitDeviceEntity(timeout, deviceId, listener) }
    }
}
