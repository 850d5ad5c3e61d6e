/*
 * Keeps an in-memory record per device ID of the cloud and LAN online flags and property maps, all
 * in one MutableStateFlow, and exposes it through synchronous getters and through Flows. Every
 * change to that record goes through the state flow's update, which swaps in a whole new map, so
 * readers always see complete snapshots and every derived Flow recomputes from deviceStates.
 * Per-device and per-key flows are built once with shareIn in the object's own scope and cached
 * until clearDeviceStatusByDeviceId or cleanup drops them. A separate concurrent map keeps the
 * last sequence number per device so callers can skip stale messages. The overridden binder
 * methods return property values as JSON and register listeners, and init must run before anything
 * that reaches isLANControlDisabled.
 */
package com.galrenex.common.manager.device

import android.content.Context
import com.galrenex.common.log.Logger
import com.galrenex.common.manager.IDeviceStatusManager
import com.galrenex.common.model.IDeviceOnlineStatusUpdatedListener
import com.galrenex.common.model.IDeviceStatusUpdatedListener
import com.galrenex.common.model.ISubscribeCallback
import com.galrenex.common.repository.DeviceRepository
import com.galrenex.common.static_message.StaticDataManager
import com.galrenex.common.utils.CoroutineScopeUtils
import com.galrenex.common.utils.pairwise
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.flow.update

/**
 * 设备状态管理器
 * 负责管理所有设备的状态，包括在线状态和设备属性状态
 */
object DeviceStatusManager : IDeviceStatusManager.Stub() {
    private const val TAG = "DeviceStatusManager"
    /**
     * SupervisorJob stops one failing child from cancelling the scope, so the shared flows started
     * here and cleanup's coroutine do not take each other down; nothing in this object cancels the
     * scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    /**
     * Read only by isLANControlDisabled; reading it before init throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var applicationContext: Context
    /**
     * Stores the application context rather than the given one, so this singleton does not hold on
     * to an Activity.
     */
    fun init(context: Context) {
        applicationContext = context.applicationContext
    }

    // 用于存储每个设备的最后一次seq
    private val deviceSeqMap = java.util.concurrent.ConcurrentHashMap<String, Int>()

    /**
     * 更新设备的seq
     * @param deviceId 设备ID
     * @param newSeq 新的seq值
     */
    fun updateDeviceSeq(deviceId: String, newSeq: Int) {
        // Writes only when no seq is stored or the new one is strictly greater: with 5 stored,
        // newSeq 3 or 5 is ignored and newSeq 7 stores 7.
        val currentSeq = deviceSeqMap[deviceId]
        if (currentSeq == null || currentSeq < newSeq) {
            deviceSeqMap[deviceId] = newSeq
        }
    }

    /**
     * 判断新seq是否应该应用
     * @param deviceId 设备ID
     * @param newSeq 新的seq值
     * @return true表示应该应用，false表示应该忽略
     */
    fun isDeviceSeqNewer(deviceId: String, newSeq: Int): Boolean {
        // Uses the same strict comparison as updateDeviceSeq but does not store anything, so a
        // caller can check first and record later; an equal seq counts as old.
        val currentSeq = deviceSeqMap[deviceId]
        return currentSeq == null || currentSeq < newSeq
    }

    /**
     * 获取设备当前的seq
     * @param deviceId 设备ID
     * @return 当前seq值，如果不存在则返回null
     */
    fun getDeviceSeq(deviceId: String): Int? {
        // Returns null before the first update for the device and after clearDeviceSeq or cleanup.
        return deviceSeqMap[deviceId]
    }

    /**
     * 清除设备的seq记录
     * @param deviceId 设备ID
     */
    fun clearDeviceSeq(deviceId: String) {
        // Called by updateLanOnlineStatus when LAN goes offline, so the next seq from the device
        // is accepted whatever its value.
        deviceSeqMap.remove(deviceId)
    }

    /**
     * 在线状态
     */
    enum class OnlineStatus {
        LanOnline,
        Online,
        Offline
    }

    /**
     * 设备状态数据类
     * @property isOnline 云端是否在线
     * @property status 云端状态属性
     * @property lanOnline 局域网是否在线
     * @property lanStatus 局域网状态属性
     */
    data class DeviceStatus(
        val deviceId: String,
        val isOnline: Boolean = false,  // 云端在线状态
        val status: Map<String, Any> = emptyMap(),  // 云端状态属性
        val lanOnline: Boolean = false,  // 局域网在线状态
        val lanStatus: Map<String, Any> = emptyMap(),  // 局域网状态属性
    )

    // 所有设备的状态Map
    private val _deviceStatesFlow = MutableStateFlow<Map<String, DeviceStatus>>(emptyMap())
    /**
     * Read-only view. The getters read its current value and every observe method maps it, so a
     * write is only seen if it goes through _deviceStatesFlow.update.
     */
    val deviceStates: StateFlow<Map<String, DeviceStatus>> = _deviceStatesFlow.asStateFlow()

    /**
     * 获取设备的在线状态，局域网在线优先于云端在线
     * @param deviceStatus 设备状态
     * @return 在线状态，设备状态为null时返回离线
     */
    fun getOnlineStatus(deviceStatus: DeviceStatus?): OnlineStatus {
        /**
         * The LAN flag is checked first. lanOnline true with isOnline false gives LanOnline,
         * lanOnline false with isOnline true gives Online, and both false or no record gives
         * Offline.
         */
        return deviceStatus?.let {
            if (it.lanOnline) {
                OnlineStatus.LanOnline
            } else if (it.isOnline) {
                OnlineStatus.Online
            } else {
                OnlineStatus.Offline
            }
        } ?: OnlineStatus.Offline
    }

    /**
     * Reads only the current snapshot, via getDeviceStatus, which also logs.
     */
    fun getOnlineStatusByDeviceId(deviceId: String): OnlineStatus {
        return getOnlineStatus(getDeviceStatus(deviceId))
    }

    /**
     * 设备状态Flow缓存
     */
    internal val deviceStatusFlowCache = mutableMapOf<String, SharedFlow<DeviceStatus?>>()
    internal val deviceLanStatusFlowCache = mutableMapOf<String, SharedFlow<Map<String, Any>>>()
    internal val deviceOnlineFlowCache = mutableMapOf<String, SharedFlow<Boolean>>()
    internal val deviceLanOnlineFlowCache = mutableMapOf<String, SharedFlow<Boolean>>()
    /**
     * Two-level cache (device ID, then property key, then flow), so all of one device's property
     * flows can be dropped together in clearDeviceStatusByDeviceId.
     */
    internal val deviceStatusPropertyFlowCache = mutableMapOf<String, MutableMap<String, SharedFlow<Any?>>>()
    internal val deviceLanStatusPropertyFlowCache = mutableMapOf<String, MutableMap<String, SharedFlow<Any?>>>()

    /**
     * 获取设备状态Flow，如果缓存中存在则直接返回，否则创建新的Flow并缓存
     * @param deviceId 设备ID
     * @return 设备状态Flow
     */
    internal fun getDeviceStatusFlow(deviceId: String): SharedFlow<DeviceStatus?> {
        // getOrPut hands back the cached flow on repeat calls, so all observers of a device share
        // one collection of deviceStates. Lazily starts collecting on the first subscriber and
        // never stops, and replay = 1 gives late subscribers the latest value.
        // distinctUntilChanged compares DeviceStatus by equality, so a change to another device
        // does not re-emit here.
        return deviceStatusFlowCache.getOrPut(deviceId) {
            deviceStates.map { it[deviceId] }
                .distinctUntilChanged()
                .shareIn(scope, SharingStarted.Lazily, replay = 1)
        }
    }

    /**
     * 获取设备在线状态Flow，如果缓存中存在则直接返回，否则创建新的Flow并缓存
     * @param deviceId 设备ID
     * @return 设备在线状态Flow
     */
    private fun getDeviceOnlineFlow(deviceId: String): SharedFlow<Boolean> {
        return deviceOnlineFlowCache.getOrPut(deviceId) {
            // A missing record maps to false, so an absent device and an offline one look the same
            // to collectors.
            deviceStates.map { it[deviceId]?.isOnline ?: false }
                .distinctUntilChanged()
                .shareIn(scope, SharingStarted.Lazily, replay = 1)
        }
    }

    /**
     * 获取设备局域网在线状态Flow，如果缓存中存在则直接返回，否则创建新的Flow并缓存
     * @param deviceId 设备ID
     * @return 设备局域网在线状态Flow
     */
    private fun getDeviceLanOnlineFlow(deviceId: String): SharedFlow<Boolean> {
        return deviceLanOnlineFlowCache.getOrPut(deviceId) {
            deviceStates.map { it[deviceId]?.lanOnline ?: false }
                .distinctUntilChanged()
                .shareIn(scope, SharingStarted.Lazily, replay = 1)
        }
    }

    /**
     * 获取设备状态属性Flow，如果缓存中存在则直接返回，否则创建新的Flow并缓存
     * @param deviceId 设备ID
     * @param key 状态属性key
     * @return 设备状态属性Flow
     */
    private fun getDeviceStatusPropertyFlow(deviceId: String, key: String): SharedFlow<Any?> {
        return deviceStatusPropertyFlowCache.getOrPut(deviceId) { mutableMapOf() }
            .getOrPut(key) {
                // A missing device and a missing key both emit null. distinctUntilChanged compares
                // with equals, so writing the same value again emits nothing.
                deviceStates.map { it[deviceId]?.status?.get(key) }
                    .distinctUntilChanged()
                    .shareIn(scope, SharingStarted.Lazily, replay = 1)
            }
    }

    /**
     * 获取设备局域网状态属性Flow，如果缓存中存在则直接返回，否则创建新的Flow并缓存
     * @param deviceId 设备ID
     * @param key 状态属性key
     * @return 设备局域网状态属性Flow
     */
    private fun getDeviceLanStatusPropertyFlow(deviceId: String, key: String): SharedFlow<Any?> {
        return deviceLanStatusPropertyFlowCache.getOrPut(deviceId) { mutableMapOf() }
            .getOrPut(key) {
                // Same as the cloud property flow but reads lanStatus, which only
                // updateLanDeviceStatus and removeLanStatus write.
                deviceStates.map { it[deviceId]?.lanStatus?.get(key) }
                    .distinctUntilChanged()
                    .shareIn(scope, SharingStarted.Lazily, replay = 1)
            }
    }

    /**
     * Handles cloud data. isOnline always replaces the stored flag, and a non-empty status is
     * passed together with the stored map to DeviceStatusUtil.updateStatusMap instead of being
     * stored directly.
     */
    fun updateDeviceStatus(deviceId: String, isOnline: Boolean, status: Map<String, Any>? = null) {
        android.util.Log.d(TAG, "更新设备状态 - deviceId: $deviceId, isOnline: $isOnline, status: $status")
        // update can run the lambda more than once if another writer races, so it should have no
        // side effects beyond logging. Returning currentMap itself leaves the StateFlow value
        // equal, so nothing is emitted.
        _deviceStatesFlow.update { currentMap ->
            val deviceStatus = currentMap[deviceId]
            // 如果状态没有变化，不进行更新
            if (deviceStatus != null && deviceStatus.isOnline == isOnline && (status == null || status.isEmpty())) {
                android.util.Log.d(TAG, "设备状态未变化 - deviceId: $deviceId")
                currentMap
            } else {
                // Example: with isOnline true stored, a call with false and a null status takes
                // the copy below that keeps status, while a call with true and an empty map is the
                // unchanged case above. A device with no record gets a new DeviceStatus whose LAN
                // fields stay at their defaults, false and empty.
                val newDeviceStatus = deviceStatus?.let {
                    if (status != null && status.isNotEmpty()) {
                        it.copy(isOnline = isOnline, status = DeviceStatusUtil.updateStatusMap(it.status, status))
                    } else {
                        it.copy(isOnline = isOnline)
                    }
                } ?: DeviceStatus(deviceId, isOnline, status ?: emptyMap())
                android.util.Log.d(TAG, "新设备状态: $newDeviceStatus")
                // Builds a new map instead of changing currentMap, so the StateFlow gets an
                // unequal value and emits, and snapshots that readers already hold stay as they
                // were.
                currentMap.toMutableMap().apply {
                    put(deviceId, newDeviceStatus)
                }
            }
        }
    }

    /**
     * Mirrors updateDeviceStatus for lanOnline and lanStatus. copy carries over an existing
     * record's cloud fields, and a new record starts with isOnline false and an empty cloud
     * status.
     */
    fun updateLanDeviceStatus(deviceId: String, isOnline: Boolean, status: Map<String, Any>? = null) {
        android.util.Log.d(TAG, "更新设备局域网状态 - deviceId: $deviceId, isOnline: $isOnline, status: $status")
        _deviceStatesFlow.update { currentMap ->
            val deviceStatus = currentMap[deviceId]
            // 如果状态没有变化，不进行更新
            if (deviceStatus != null && deviceStatus.lanOnline == isOnline && (status == null || status.isEmpty())) {
                android.util.Log.d(TAG, "设备局域网状态未变化 - deviceId: $deviceId")
                currentMap
            } else {
                val newDeviceStatus = deviceStatus?.let {
                    if (status != null && status.isNotEmpty()) {
                        it.copy(lanOnline = isOnline, lanStatus = DeviceStatusUtil.updateStatusMap(it.lanStatus, status))
                    } else {
                        it.copy(lanOnline = isOnline)
                    }
                } ?: DeviceStatus(deviceId, lanOnline = isOnline, lanStatus = status ?: emptyMap())
                android.util.Log.d(TAG, "新设备局域网状态: $newDeviceStatus")
                currentMap.toMutableMap().apply {
                    put(deviceId, newDeviceStatus)
                }
            }
        }
    }

    /**
     * 仅更新设备的局域网在线状态
     * @param deviceId 设备ID
     * @param isOnline 局域网在线状态
     */
    fun updateLanOnlineStatus(deviceId: String, isOnline: Boolean) {
        android.util.Log.d(TAG, "更新设备局域网在线状态 - deviceId: $deviceId, isOnline: $isOnline")
        // Going LAN-offline drops the stored seq before the state changes, so after reconnecting
        // any seq is accepted again; going online leaves the seq alone.
        if (!isOnline) {
            clearDeviceSeq(deviceId)
        }
        _deviceStatesFlow.update { currentMap ->
            val deviceStatus = currentMap[deviceId]
            // Unlike updateLanDeviceStatus, this creates no record for an unknown device. There is
            // no unchanged-flag check, but copying with the same flag gives an equal map, and the
            // StateFlow's equality check then suppresses the emission.
            deviceStatus?.let {
                val newDeviceStatus = it.copy(lanOnline = isOnline)
                android.util.Log.d(TAG, "新设备局域网在线状态: $newDeviceStatus")
                currentMap.toMutableMap().apply {
                    put(deviceId, newDeviceStatus)
                }
            } ?: currentMap
        }
    }

    /**
     * 更新单个状态属性
     * @param deviceId 设备ID
     * @param key 状态属性key
     * @param value 状态属性值
     */
    fun updateStatusProperty(deviceId: String, key: String, value: Any) {
        android.util.Log.d(TAG, "更新设备状态属性 - deviceId: $deviceId, key: $key, value: $value")
        _deviceStatesFlow.update { currentMap ->
            val deviceStatus = currentMap[deviceId]
            // Only an existing device is changed. The value is compared with equals, so an Int 1
            // against a stored Long 1 counts as a change.
            deviceStatus?.let {
                // 如果属性值没有变化，不进行更新
                if (it.status[key] == value) {
                    android.util.Log.d(TAG, "设备状态属性未变化 - deviceId: $deviceId, key: $key")
                    currentMap
                } else {
                    // Passes a one-entry map to the same merge helper that the bulk and full
                    // updates use.
                    val newDeviceStatus = it.copy(
                        status = DeviceStatusUtil.updateStatusMap(it.status, mapOf(key to value))
                    )
                    android.util.Log.d(TAG, "新设备状态: $newDeviceStatus")
                    currentMap.toMutableMap().apply {
                        put(deviceId, newDeviceStatus)
                    }
                }
            } ?: currentMap
        }
    }

    /**
     * 批量更新状态属性
     * @param deviceId 设备ID
     * @param properties Map<String, Any> 要更新的属性
     */
    fun updateStatusProperties(deviceId: String, properties: Map<String, Any?>) {
        // No unchanged check here: whatever updateStatusMap returns replaces status, although an
        // equal result still emits nothing. Values may be null, and how they are applied is up to
        // DeviceStatusUtil.updateStatusMap.
        android.util.Log.d(TAG, "批量更新设备状态属性 - deviceId: $deviceId, properties: $properties")
        _deviceStatesFlow.update { currentMap ->
            val deviceStatus = currentMap[deviceId]
            deviceStatus?.let {
                val newStatus = DeviceStatusUtil.updateStatusMap(it.status, properties)
                val newDeviceStatus = it.copy(status = newStatus)
                android.util.Log.d(TAG, "新设备状态: $newDeviceStatus")
                currentMap.toMutableMap().apply {
                    put(deviceId, newDeviceStatus)
                }
            } ?: currentMap
        }
    }

    /**
     * 清除指定设备的状态缓存
     * @param deviceId 设备ID
     */
    fun clearDeviceStatusByDeviceId(deviceId: String) {
        // Removing the record first makes every live derived flow emit its absent value, null or
        // false. Dropping the cache entries afterwards means the next observe call builds a fresh
        // flow, while collectors already holding an old flow keep it, because Lazily sharing never
        // stops.
        removeDevice(deviceId)
        deviceStatusFlowCache.remove(deviceId)
        deviceLanStatusFlowCache.remove(deviceId)
        deviceLanOnlineFlowCache.remove(deviceId)
        deviceOnlineFlowCache.remove(deviceId)
        deviceStatusPropertyFlowCache.remove(deviceId)
        deviceLanStatusPropertyFlowCache.remove(deviceId)
    }

    /**
     * 根据在线状态类型获取状态属性值
     * @param onlineStatus 在线状态类型
     * @param key 状态属性key
     * @return 状态属性值
     */
    fun getStatusPropertyWithOnlineStatus(deviceId: String, onlineStatus: OnlineStatus, key: String ): Any? {
        // Offline returns null even if old values are still stored. When the device is LanOnline
        // but LAN control is disabled, the value comes from the cloud map instead of lanStatus.
        return when (onlineStatus) {
            OnlineStatus.LanOnline -> {
                if (isLANControlDisabled(deviceId)) {
                    getStatusProperty(deviceId, key)
                } else {
                    getLanStatusProperty(deviceId, key)
                }
            }
            OnlineStatus.Online -> getStatusProperty(deviceId, key)
            else -> null
        }
    }

    /**
     * 根据deviceId, key获取状态属性值
     * @param deviceId 设备ID
     * @param key 状态属性key
     * @return 状态属性值
     */
    fun getStatusProperty(deviceId: String, key: String): Any? {
        // Reads only the current snapshot; null means either no device or no key, and the two
        // cannot be told apart.
        val value = deviceStates.value[deviceId]?.status?.get(key)
        android.util.Log.d(TAG, "获取设备状态属性 - deviceId: $deviceId, key: $key, value: $value")
        return value
    }

    /**
     * 根据deviceId, key获取局域网状态属性值
     * @param deviceId 设备ID
     * @param key 状态属性key
     * @return 状态属性值
     */
    fun getLanStatusProperty(deviceId: String, key: String): Any? {
        val value = deviceStates.value[deviceId]?.lanStatus?.get(key)
        android.util.Log.d(TAG, "获取设备局域网状态属性 - deviceId: $deviceId, key: $key, value: $value")
        return value
    }

    /**
     * 监听单个状态属性
     * @param deviceId 设备ID
     * @param key 状态属性key
     * @return 状态属性值的Flow
     */
    fun observeStatusProperty(deviceId: String, key: String): Flow<Any?> {
        // Returns the cached shared flow, so every call for the same device and key gets the same
        // instance.
        android.util.Log.d(TAG, "开始监听设备状态属性 - deviceId: $deviceId, key: $key")
        return getDeviceStatusPropertyFlow(deviceId, key)
    }

    /**
     * 监听单个局域网状态属性
     * @param deviceId 设备ID
     * @param key 状态属性key
     * @return 局域网状态属性值的Flow
     */
    fun observeLanStatusProperty(deviceId: String, key: String): Flow<Any?> {
        android.util.Log.d(TAG, "开始监听设备局域网状态属性 - deviceId: $deviceId, key: $key")
        return getDeviceLanStatusPropertyFlow(deviceId, key)
    }

    /**
     * 监听在线状态
     * @param deviceId 设备ID
     * @return 在线状态的Flow
     */
    fun observeOnlineStatus(deviceId: String): Flow<Boolean> {
        android.util.Log.d(TAG, "开始监听设备在线状态 - deviceId: $deviceId")
        return getDeviceOnlineFlow(deviceId)
    }

    /**
     * 监听设备的综合在线状态（局域网/云端/离线）
     * @param deviceId 设备ID
     * @return 设备在线状态(OnlineStatus)的Flow
     */
    fun observeAllOnlineStatus(deviceId: String): Flow<OnlineStatus> {
        android.util.Log.d(TAG, "开始监听设备在线状态(OnlineStatus) - deviceId: $deviceId")
        // Not cached: each call builds a new cold flow over deviceStates, which emits at once
        // because a StateFlow always has a value. Repeats are dropped after mapping, so a property
        // change does not re-emit the same OnlineStatus.
        return deviceStates.map { getOnlineStatus(it[deviceId]) }
            .distinctUntilChanged()
    }

    /**
     * 监听局域网在线状态
     * @param deviceId 设备ID
     * @return 局域网在线状态的Flow
     */
    fun observeLanOnlineStatus(deviceId: String): Flow<Boolean> {
        android.util.Log.d(TAG, "开始监听设备局域网在线状态 - deviceId: $deviceId")
        return getDeviceLanOnlineFlow(deviceId)
    }

    /**
     * 获取设备状态
     * @param deviceId 设备ID
     * @return 设备状态，如果设备不存在则返回null
     */
    fun getDeviceStatus(deviceId: String): DeviceStatus? {
        val status = deviceStates.value[deviceId]
        android.util.Log.d(TAG, "获取设备状态 - deviceId: $deviceId, status: $status")
        return status
    }

    /**
     * 判断设备是否在线（云端或局域网）
     * @param deviceId 设备ID
     * @return true表示设备在线，false表示设备离线
     */
    fun isDeviceAllOnline(deviceId: String): Boolean {
        // Either flag is enough; a device with no record reads false for both.
        return isDeviceOnline(deviceId) || isLanDeviceOnline(deviceId)
    }
    /**
     * 判断设备是否在线
     * @param deviceId 设备ID
     * @return true表示设备在线，false表示设备离线
     */
    fun isDeviceOnline(deviceId: String): Boolean {
        val isOnline = deviceStates.value[deviceId]?.isOnline ?: false
        android.util.Log.d(TAG, "获取设备在线状态 - deviceId: $deviceId, isOnline: $isOnline")
        return isOnline
    }


    /**
     * 判断局域网设备是否在线
     * @param deviceId 设备ID
     * @return true表示设备在线，false表示设备离线
     */
    fun isLanDeviceOnline(deviceId: String): Boolean {
        val isOnline = deviceStates.value[deviceId]?.lanOnline ?: false
        android.util.Log.d(TAG, "获取设备局域网在线状态 - deviceId: $deviceId, isOnline: $isOnline")
        return isOnline
    }

    /**
     * 获取设备状态属性
     * @param deviceId 设备ID
     * @return 设备状态属性Map，如果设备不存在则返回空的Map
     */
    fun getStatus(deviceId: String): Map<String, Any> {
        val status = deviceStates.value[deviceId]?.status ?: emptyMap()
        android.util.Log.d(TAG, "获取设备状态 - deviceId: $deviceId, status: $status")
        return status
    }

    /**
     * 添加新设备，已存在的设备状态会被覆盖
     * @param deviceId 设备ID
     * @param isOnline 在线状态
     * @param status 状态属性
     * @return 总是返回true
     */
    fun addDevice(deviceId: String, isOnline: Boolean = false, status: Map<String, Any> = emptyMap()): Boolean {
        android.util.Log.d(TAG, "添加新设备 - deviceId: $deviceId, isOnline: $isOnline, status: $status")
        // Replaces any existing record entirely, so lanOnline and lanStatus reset to false and
        // empty even if the device was LAN-online.
        _deviceStatesFlow.update { currentMap ->
            val newDeviceStatus = DeviceStatus(deviceId, isOnline, status)
            android.util.Log.d(TAG, "新设备状态: $newDeviceStatus")
            currentMap.toMutableMap().apply {
                put(deviceId, newDeviceStatus)
            }
        }
        return true // Always return true as we're using update which guarantees success
    }

    /**
     * 删除设备
     * @param deviceId 设备ID
     */
    fun removeDevice(deviceId: String) {
        android.util.Log.d(TAG, "删除设备状态 - deviceId: $deviceId")
        _deviceStatesFlow.update { currentMap ->
            currentMap.toMutableMap().apply {
                remove(deviceId)
            }
        }
    }

    /**
     * 删除局域网状态
     * @param deviceId 设备ID
     */
    fun removeLanStatus(deviceId: String) {
        _deviceStatesFlow.update { currentMap ->
            val newSNDeviceStatus = currentMap[deviceId]?.let {
                it.copy(lanOnline = false, lanStatus = emptyMap())
            } ?: DeviceStatus(
                deviceId
            )
            Logger.d(TAG, "remove 局域网状态: $newSNDeviceStatus")
            currentMap.toMutableMap().apply {
                put(deviceId, newSNDeviceStatus)
            }
        }
    }

    /**
     * 监听特定设备的状态
     * @param deviceId 设备ID
     * @return 设备状态的Flow
     */
    fun observeDeviceStatus(deviceId: String): Flow<DeviceStatus?> {
        android.util.Log.d(TAG, "开始监听特定设备状态 - deviceId: $deviceId")
        return getDeviceStatusFlow(deviceId)
    }

    /**
     * 监听特定设备的新旧状态
     * @param deviceId 设备ID
     * @param immediateExecution 是否需要立即执行
     * @return 设备状态的Flow
     */
    fun observeDeviceStatusWithPrevious(deviceId: String, immediateExecution: Boolean = false): Flow<Pair<DeviceStatus?, DeviceStatus>> {
        android.util.Log.d(TAG, "开始监听特定设备新旧状态 - deviceId: $deviceId 是否需要立即执行: $immediateExecution")
        // filterNotNull drops the null emitted when the device has no record or is removed, which
        // is why the pair's second type is non-null.
        val deviceStatusFlow = observeDeviceStatus(deviceId).filterNotNull()
        return if (immediateExecution) {
            // With immediateExecution, the current snapshot is emitted before anything the shared
            // flow delivers, including its replayed latest value; if no record exists, nothing
            // extra is emitted.
            deviceStatusFlow.onStart {
                val status = getDeviceStatus(deviceId)
                if (status != null) emit(status)
            }.pairwise()
        } else {
            deviceStatusFlow.pairwise()
        }
    }

    fun cleanup() {
        // Runs asynchronously in the object's scope, so the caches and the seq map may still be
        // filled when cleanup returns. deviceStates itself is not cleared, and shared flows that
        // have already started keep collecting.
        scope.launch {
            deviceStatusFlowCache.clear()
            deviceLanStatusFlowCache.clear()
            deviceLanOnlineFlowCache.clear()
            deviceOnlineFlowCache.clear()
            deviceStatusPropertyFlowCache.clear()
            deviceLanStatusPropertyFlowCache.clear()
            deviceSeqMap.clear()
        }
    }

    fun getStatusPrefix(deviceId: String, prefix: String): Map<String, Any> {
        // Filters the current status by key prefix: keys "mode" and "temp" with prefix "mo" give a
        // map holding only "mode"; no record gives an empty map.
        return deviceStates.value[deviceId]?.status?.asSequence()
            ?.filter { it.key.startsWith(prefix) }
            ?.associate { it.key to it.value } ?: emptyMap()
    }

    fun observeStatusPrefix(deviceId: String, prefix: String): Flow<Map<String, Any>> {
        android.util.Log.d(TAG, "开始监听设备状态前缀属性 - deviceId: $deviceId, prefix: $prefix")
        // Built fresh on every call. filterKeys makes a new map each time, but
        // distinctUntilChanged compares by content, so only changes to matching keys re-emit.
        return deviceStates.map { states ->
            states[deviceId]?.status?.filterKeys { it.startsWith(prefix) } ?: emptyMap()
        }
            .distinctUntilChanged()
    }

    /**
     * 注册设备状态更新监听器
     * @param thingID 设备ID
     * @param listener 设备状态更新回调
     * @return 订阅回调
     */
    override fun registerDeviceStatusListener(
        thingID: String,
        listener: IDeviceStatusUpdatedListener
    ): ISubscribeCallback =
        CoroutineScopeUtils.launchWithDeathBinder(CoroutineScope(Dispatchers.IO), listener.asBinder(), deviceStatusListenerCallback(thingID, listener))

    override fun getDeviceCloudStatusPropertyJson(
        thingID: String,
        key: String
    ): String? {
        // Creates a new Gson per call and always reads the cloud map, unlike
        // getDeviceStatusPropertyJson. A missing record or key returns null, not JSON text.
        return getStatusProperty(thingID, key)?.let { Gson().toJson(it) }
    }

    /**
     * 判断设备是否禁用局域网控制
     * @param deviceId 设备ID
     * @return true表示设备禁用局域网控制，false表示设备可使用局域网控制
     */
    fun isLANControlDisabled(deviceId: String): Boolean {
        // The repository lookup runs before the device-ID check, so init must have run even when
        // the ID matches StaticDataManager.getDeviceID().
        val device = DeviceRepository.getInstance(applicationContext).getDeviceCacheById(deviceId)
        // The device whose id equals StaticDataManager.getDeviceID() is always treated as having LAN
        // control disabled, regardless of its denyFeatures.
        if (deviceId == StaticDataManager.getDeviceID()) return true
        // A device missing from the repository cache, or one whose denyFeatures lacks "localCtl",
        // counts as LAN control allowed.
        return device?.denyFeatures?.contains("localCtl") == true
    }

    override fun getDeviceStatusPropertyJson(
        thingID: String,
        key: String
    ): String? {
        // Same selection as getStatusPropertyWithOnlineStatus, with the online status taken from
        // the current snapshot; Offline yields null.
        val status = when (getOnlineStatusByDeviceId(thingID)) {
            OnlineStatus.LanOnline -> {
                if (isLANControlDisabled(thingID)) {
                    getStatusProperty(thingID, key) // 云端控制
                } else {
                    getLanStatusProperty(thingID, key) // 局域网控制
                }
            }
            OnlineStatus.Online -> getStatusProperty(thingID, key)
            else -> null
        }
        // A null property returns null instead of the JSON text for null.
        return status?.let { Gson().toJson(it) }
    }

    /**
     * Each registration gets its own IO-dispatched scope and passes the listener's binder,
     * together with the callback built for this device, to launchWithDeathBinder.
     */
    override fun registerDeviceOnlineStatusListener(
        thingID: String,
        listener: IDeviceOnlineStatusUpdatedListener
    ): ISubscribeCallback =
        CoroutineScopeUtils.launchWithDeathBinder(CoroutineScope(Dispatchers.IO), listener.asBinder(), deviceOnlineStatusListenerCallback(thingID, listener))

}
