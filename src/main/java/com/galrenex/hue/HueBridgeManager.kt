/*
 * Keeps track of Hue bridges found over mDNS and the Hue devices behind them. Each bridge has a
 * BridgeState (address, token, device map and jobs) in a concurrent map keyed by bridge id, and
 * each device has a DeviceState that links it to its bridge. The mDNS callbacks and setBridgeInfo
 * write the address and token, then publish a snapshot of every bridge's info to a StateFlow that
 * getBridgeInfoFlow narrows to one bridge. initialize must run first: it stores the context that
 * requests use and starts observeHueDevices. Device cleanup removes devices first and then drops
 * bridges left with none, and requestHueStatusChange sends commands to a bridge's current address.
 */
package com.galrenex.hue

import android.content.Context

import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.http.HttpClient
import com.galrenex.common.http.base.BaseResponse
import com.galrenex.common.lan.MdnsManager
import com.galrenex.common.lan.lan_info.LanServiceData
import com.galrenex.common.log.Logger
import com.galrenex.common.manager.device.DeviceStatusManager
import com.google.gson.Gson

import java.util.concurrent.ConcurrentHashMap

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.map

/**
 * Hue Bridge 管理器
 * 负责 Bridge 的 mDNS 发现、轮询、设备状态管理等
 */
object HueBridgeManager {

    private const val TAG = "HueBridgeManager"
    /**
     * Moves INIT → INITIALIZING → INITIALIZED only inside initialize, and any value other than
     * INIT makes a later initialize return at once.
     */
    private var initStatus = InitStatus.INIT

    internal val gson = Gson()
    /**
     * With a SupervisorJob, a failure in one launched child (polling, mDNS, observation) does not
     * cancel the other children or the scope.
     */
    internal val managerScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    // Philips Hub mDNS 服务类型
    internal val PHILIPS_HUB_SERVICE_TYPES = listOf("_hue._tcp.local.")
    /**
     * removeListener passes this to removeHueListener and then resets it to null, so while it is
     * null removeListener does nothing.
     */
    internal var mdnsServiceListener: MutableMap<String, Int>? = null
    // 每个 bridge 的状态管理（job + 设备 Map + Bridge 信息）
    data class BridgeState(
        var info: BridgeInfo = BridgeInfo(null, null),
        var devices: Map<String, Intent> = emptyMap(),
        var pollingJob: Job? = null,
        var observeJob: Job? = null
    )
    // 设备 Map Diff 结果
    internal data class DeviceChanges(
        val added: Map<String, Intent>,
        val changed: Map<String, Intent>,
        val removed: Map<String, Intent>
    ) {
        /**
         * True if at least one of the three maps has an entry.
         */
        fun hasChanges(): Boolean = added.isNotEmpty() || changed.isNotEmpty() || removed.isNotEmpty()
    }

    enum class InitStatus {
        INIT,
        INITIALIZING,
        INITIALIZED
    }

    /**
     * Set only by initialize, so calling requestHueStatusChange earlier throws
     * UninitializedPropertyAccessException when the request is built.
     */
    internal lateinit var mContext: Context

    // 追踪每个设备订阅的 Flow，用于取消监听
    data class DeviceState(
        val bridgeId: String,
        val uniqueId: String,
        var observeJob: Job? = null
    )
    /**
     * Keyed by device id. A bridge whose id appears in no DeviceState here is removed by
     * checkAndStopUnusedBridgePolling.
     */
    internal val deviceStates = ConcurrentHashMap<String, DeviceState>()

    data class BridgeInfo(
        val ip: String?,
        val token: String?,
    )
    /**
     * The mDNS handlers and requestHueStatusChange lowercase bridge ids before lookup, so their
     * keys here are lowercase. startPolling and stopPolling use the id exactly as passed.
     */
    internal val bridgeStates = ConcurrentHashMap<String, BridgeState>()

    // Bridge 信息的 Flow 版本
    private val _bridgeInfoFlow = MutableStateFlow<Map<String, BridgeInfo>>(emptyMap())

    /**
     * 初始化管理器
     */
    fun initialize(context: Context) {
        /**
         * A repeated call returns here without launching a second device observer.
         */
        if (initStatus != InitStatus.INIT) {
            Logger.d(TAG, "[initialize] 正在初始化或者已经初始化过了, status=$initStatus")
            return
        }
        initStatus = InitStatus.INITIALIZING
        mContext = context
        Logger.i(TAG, "[initialize] start, status=$initStatus")

        // 订阅设备列表，自动管理 Bridge job
        managerScope.launch { observeHueDevices(managerScope) }

        /**
         * launch returns without waiting, so INITIALIZED is set before observeHueDevices has done
         * any work.
         */
        initStatus = InitStatus.INITIALIZED
        Logger.i(TAG, "[initialize] done, status=$initStatus")
    }


    /**
     * 添加 mDNS 监听器
     */
    internal fun addListener() {
        // Launched on the IO scope so the caller does not block while the mDNS listener is
        // registered.
        managerScope.launch {
            addMdnsListener()
        }
    }

    /**
     * 移除 mDNS 监听器
     */
    internal fun removeListener() {
        mdnsServiceListener?.let { listener ->
            managerScope.launch {
                removeHueListener(listener)
            }
            // Cleared right away, before the launched removal runs, so a second call made
            // immediately afterwards finds null and does nothing.
            mdnsServiceListener = null
            Logger.i(TAG, "[mDNS] 监听已移除")
        }
    }

    /**
     * mDNS 服务监听器
     */
    internal val philipsHueListener = object : MdnsManager.CKServiceListener {
        override fun cleanLanStatusCallback() {
            Logger.w(TAG, "[mDNS] cleanLanStatusCallback called ")
            bridgeStates.forEach { (bridgeId, bridgeState) ->
                // 只清除 IP，保留 token，取消轮询 job
                bridgeState.pollingJob?.cancel()
                // Cancelled before setBridgeInfo so no polling continues against an address that
                // has just been cleared.
                bridgeState.pollingJob = null
                val token = bridgeState.info.token
                setBridgeInfo(bridgeId, null, token)
                Logger.d(TAG, "[mDNS] bridge $bridgeId: IP cleared, token preserved=${token != null}")
            }
            deviceStates.keys.forEach { deviceId ->
                DeviceStatusManager.updateDeviceStatus(deviceId, false)
            }
        }

        override fun serviceRemoved(lanServiceData: LanServiceData) {
            Logger.w(TAG, "[mDNS] serviceRemoved: $lanServiceData")
            val bridgeId = lanServiceData.txt["bridgeid"].toString().lowercase()
            // The stored token is carried over, so a later serviceResolved for the same bridge
            // only has to supply a new address.
            val token = bridgeStates[bridgeId]?.info?.token
            setBridgeInfo(bridgeId, null, token)
        }

        override fun serviceResolved(lanServiceData: LanServiceData) {
            Logger.i(TAG, "[mDNS] serviceResolved: $lanServiceData")
            handleServiceResolved(lanServiceData)
        }

    }

    /**
     * 处理 mDNS 服务解析结果
     */
    private fun handleServiceResolved(lanServiceData: LanServiceData) {
        // A missing key yields null, so a resolution without a bridgeid is ignored instead of
        // creating state.
        val bridgeId_ = lanServiceData.txt["bridgeid"]?.lowercase()
        // Only the first host address is used, and first() throws NoSuchElementException when the
        // list is empty.
        bridgeId_?.let { bridgeId ->
            val ip = lanServiceData.hostAddresses.first()
            // The token comes from existing state because mDNS supplies only the address. A bridge
            // seen for the first time gets a null token.
            val token = bridgeStates[bridgeId]?.info?.token
            Logger.i(
                TAG,
                "[mDNS] handleServiceResolved bridgeId=$bridgeId ip=$ip tokenIsNull=${token == null}"
            )
            // As in serviceRemoved, the id is lowercased, so it matches the key the lookups use.
            setBridgeInfo(bridgeId, ip, token)
        }
    }

    /**
     * Replaces any running polling job for the bridge. The new job keeps the ip and token passed
     * here and does not follow later setBridgeInfo changes.
     */
    fun startPolling(bridgeId: String, ip: String, token: String) {
        // 获取或创建 BridgeState（不用锁，用 putIfAbsent 确保原子性）
        val bridgeState = bridgeStates[bridgeId] ?: run {
            val newState = BridgeState()
            // If another thread inserts between the get and the put, putIfAbsent returns that
            // thread's state, so both callers share one object. Otherwise it returns null and
            // newState is used.
            bridgeStates.putIfAbsent(bridgeId, newState) ?: newState
        }

        // 如果已有 job，先取消
        if (bridgeState.pollingJob != null) {
            Logger.i(TAG, "[polling] bridge $bridgeId already polling, stop old polling first")
            // stopPolling reaches the same BridgeState object through the map, so the old job is
            // cancelled and its field set to null before a new job is assigned.
            stopPolling(bridgeId)
        }

        Logger.i(TAG, "[polling] start bridgeId=$bridgeId ip=$ip")

        // 启动新的 polling job
        bridgeState.pollingJob = managerScope.launch {
            // The job reference is kept in the state so stopPolling, cleanLanStatusCallback,
            // checkAndStopUnusedBridgePolling and clearAllState can cancel it.
            pollHueBridge(bridgeId, ip, token)
        }
    }

    /**
     * 停止指定 bridge 的轮询
     */
    fun stopPolling(bridgeId: String) {
        // Cancellation is cooperative, so pollHueBridge stops at its next suspension point, not at
        // once.
        bridgeStates[bridgeId]?.pollingJob?.cancel()
        bridgeStates[bridgeId]?.pollingJob = null
        Logger.i(TAG, "[polling] stop bridgeId=$bridgeId")
    }

    /**
     * 清理所有 bridge 状态（job、info、devices）
     */
    internal fun clearAllState() {
        // All jobs are cancelled before the maps are cleared, so no job keeps running after its
        // reference is lost. Resetting the flow makes every getBridgeInfoFlow observer receive
        // BridgeInfo(null, null).
        Logger.i(TAG, "[clearAllState] start clearing all state")

        // 清理所有设备监听 jobs
        deviceStates.values.forEach { it.observeJob?.cancel() }
        // 清理所有 bridge 相关的 jobs
        bridgeStates.values.forEach {
            it.observeJob?.cancel()
            it.pollingJob?.cancel()
        }

        // 清空所有缓存
        deviceStates.clear()
        bridgeStates.clear()
        _bridgeInfoFlow.value = emptyMap()

        Logger.i(TAG, "[clearAllState] all state cleared")
    }

    /**
     * 比较新旧设备 Map，返回 diff 结果
     * @param oldDevices 旧的设备 Map
     * @param newDevices 新的设备 Map
     * @return 包含新增、修改、删除设备的 diff 结果
     */
    internal fun getDeviceChanges(
        oldDevices: Map<String, Intent>?,
        newDevices: Map<String, Intent>
    ): DeviceChanges {
        // A null old map reports every new device as added. An empty, non-null old map gives the
        // same added set through the loop below.
        if (oldDevices == null) {
            // 第一次更新，全部当作新增
            return DeviceChanges(
                added = newDevices,
                changed = emptyMap(),
                removed = emptyMap()
            )
        }

        val added = mutableMapOf<String, Intent>()
        val changed = mutableMapOf<String, Intent>()
        val removed = mutableMapOf<String, Intent>()

        // 检查新增和修改的设备
        for ((uniqueId, newDevice) in newDevices) {
            val oldDevice = oldDevices[uniqueId]
            when {
                oldDevice == null -> {
                    // 新增的设备
                    added[uniqueId] = newDevice
                }
                // Only the state field is compared, so a device whose other fields differ but
                // whose state is equal goes in none of the three maps.
                oldDevice.state != newDevice.state -> {
                    // 修改的设备（状态变化）
                    changed[uniqueId] = newDevice
                }
                // 状态相同则不需要更新
            }
        }

        // 检查删除的设备
        for ((uniqueId, oldDevice) in oldDevices) {
            if (uniqueId !in newDevices) {
                // Removed entries keep the old Intent, because the new map no longer holds that
                // device.
                removed[uniqueId] = oldDevice
            }
        }

        // Example: old {a: on, c: on} and new {a: off, b: on} give added {b}, changed {a} and
        // removed {c}.
        return DeviceChanges(added, changed, removed)
    }

    /**
     * 清理已删除的设备（根据最新的设备列表清理之前订阅的 states）
     * @param currentDevices 当前所有可用设备列表
     */
    internal fun cleanupRemovedDevices(currentDevices: List<DeviceEntity>) {
        // A set makes each membership check below a hash lookup.
        val currentDeviceIds = currentDevices.map { it.deviceId }.toSet()

        // 找出已删除的设备（在 deviceStates 中存在但在最新设备列表中不存在）
        val deletedDeviceIds = deviceStates.keys.filter { !currentDeviceIds.contains(it) }

        if (deletedDeviceIds.isNotEmpty()) {
            Logger.i(TAG, "[cleanupRemovedDevices] removing ${deletedDeviceIds.size} devices: $deletedDeviceIds")

            deletedDeviceIds.forEach { deviceId ->
                deviceStates[deviceId]?.let { deviceState ->
                    val bridgeId = deviceState.bridgeId
                    val uniqueId = deviceState.uniqueId

                    // 从 bridge 的设备列表中删除该设备
                    bridgeStates[bridgeId]?.let { bridgeState ->
                        val currentDeviceList = bridgeState.devices.toMutableMap()
                        // 查找并删除匹配的设备
                        for ((key, device) in currentDeviceList) {
                            // Matches on the Intent's uniqueid field, not on the map key. The loop
                            // breaks right after removing, because going on iterating a map that
                            // has just been changed would throw ConcurrentModificationException.
                            if (device.uniqueid == uniqueId) {
                                currentDeviceList.remove(key)
                                // A new map is assigned instead of changing the old one, so code
                                // still holding the previous map sees it unchanged.
                                bridgeState.devices = currentDeviceList
                                Logger.d(TAG, "[cleanupRemovedDevices] removed device from bridge $bridgeId state")
                                break
                            }
                        }
                    }

                    // 取消设备状态监听 job
                    deviceState.observeJob?.cancel()
                    // Removed before checkAndStopUnusedBridgePolling runs, so this device no
                    // longer counts toward its bridge.
                    deviceStates.remove(deviceId)

                    // 通知设备删除
                    DeviceStatusManager.updateDeviceStatus(deviceId, false, emptyMap())
                    Logger.d(TAG, "[cleanupRemovedDevices] device $deviceId removed from bridge $bridgeId")
                }
            }

            // 检查哪些 bridge 的 devices 为空，停止它们的轮询和销毁
            checkAndStopUnusedBridgePolling()
        }
    }

    /**
     * 停止没有设备的 bridge 轮询并完全清除其所有数据
     */
    private fun checkAndStopUnusedBridgePolling() {
        // 收集需要停止的 bridge ID
        val bridgesToStop = bridgeStates.keys.filter { bridgeId ->
            // 检查该 bridge 在 deviceStates 中是否还有设备
            !deviceStates.values.any { deviceState -> deviceState.bridgeId == bridgeId }
        }

        // This also covers bridges that mDNS created but that never had a device. Example: bridges
        // A and B where deviceStates only holds A's devices leads to B's jobs being cancelled and
        // B being deleted, so B's flow falls back to BridgeInfo(null, null).
        if (bridgesToStop.isNotEmpty()) {
            Logger.i(TAG, "[checkAndStopUnusedBridgePolling] stopping ${bridgesToStop.size} unused bridges: $bridgesToStop")

            // 停止并清除这些 bridge 的所有数据
            bridgesToStop.forEach { bridgeId ->
                Logger.d(TAG, "[checkAndStopUnusedBridgePolling] stopping bridge $bridgeId (no devices)")

                // 取消该 bridge 的所有 jobs
                bridgeStates[bridgeId]?.apply {
                    // Both jobs are cancelled before the state is removed, because afterwards
                    // nothing holds a reference to them.
                    observeJob?.cancel()
                    pollingJob?.cancel()
                }

                // 完全删除 BridgeState
                bridgeStates.remove(bridgeId)

                // 更新 Flow（广播到所有观察者）
                _bridgeInfoFlow.value = bridgeStates.mapValues { it.value.info }

                // The flow has been republished once for each removed bridge, not once for the
                // whole batch.
                Logger.d(TAG, "[checkAndStopUnusedBridgePolling] bridge $bridgeId completely cleaned up")
            }
        } else {
            Logger.v(TAG, "[checkAndStopUnusedBridgePolling] all bridges still have devices")
        }
    }

    /**
     * 向 Hue 发送状态变更请求并等待响应
     * @param deviceId 设备 ID
     * @param queryParams 请求参数 (Map 格式)
     * @param newStatus 请求成功后推送的状态，为空时使用 queryParams
     * @return 响应中的 error 值，成功时为 0
     * 流程：
     * 1. 从 DeviceStatusManager 获取 hueConfig
     * 2. 从 bridgeStates 获取 bridgeId 对应的 BridgeInfo
     * 3. 创建 HueLightsStateRequest
     * 4. 使用 HttpClient.execute() 发送请求并获取响应
     * 5. 检查响应中的 error 字段，成功时更新设备状态
     */
    suspend fun requestHueStatusChange(
        deviceId: String,
        queryParams: Map<String, Any>,
        newStatus: Map<String, Any>? = null
    ): Int {
        // 1. 从 DeviceStatusManager 获取 hueConfig
        val hueConfig = DeviceStatusManager.getStatusProperty(deviceId, "hueConfig")
                // The cast is unchecked, so the map's value types are not verified. A missing
                // value or one that is not a Map gives null.
                as? Map<String, Any>

        // A value that is not a String throws ClassCastException here, not the exception below.
        val tempId = DeviceStatusManager.getStatusProperty(deviceId, "tempId")
                as String?

        if (hueConfig == null) {
            // Failures are reported by throwing, not by return value, so callers must catch
            // exceptions as well as check the returned error.
            Logger.e(TAG, "[requestHueStatusChange] hueConfig is null deviceId=$deviceId")
            throw Exception("hueConfig is null ")
        }
        if (tempId == null) {
            Logger.e(TAG, "[requestHueStatusChange] tempId is null deviceId=$deviceId")
            throw Exception("tempId is null ")
        }

        // Lowercased to match the keys the mDNS handlers store in bridgeStates.
        val bridgeId = hueConfig["bridgeId"].toString().lowercase()
        val localUserName = hueConfig["localUserName"].toString()

        // 2. 从 bridgeStates 获取 bridge IP
        val bridgeIp = bridgeStates[bridgeId]?.info?.ip
        // The address is null until serviceResolved has run for this bridge, and again after
        // serviceRemoved or cleanLanStatusCallback.
        if (bridgeIp == null) {
            Logger.e(
                TAG,
                "[requestHueStatusChange] ip is null bridgeId=$bridgeId deviceId=$deviceId"
            )
            throw Exception("ip is null ")
        }

        Logger.i(TAG, "[requestHueStatusChange] -> bridgeId=$bridgeId ip=$bridgeIp tempId=$tempId query=$queryParams")

        // 3. 创建请求并设置请求参数
        val request = HueLightsStateRequest(
            mContext,
            bridgeIp,
            localUserName,
            tempId
        ).apply {
            this.setParams(queryParams)
        }

        // 4. 使用 HttpClient.execute() 发送请求
        val result = HttpClient.getInstance().execute(request)

        // A transport failure throws. A response that arrives but carries a nonzero error is
        // returned instead.
        if (!result.isSuccess) {
            Logger.e(
                TAG,
                "[requestHueStatusChange] request fail bridgeId=$bridgeId tempId=$tempId"
            )
            throw Exception("request status change fail")
        }

        // 5. 提取响应中的 error 字段
        val response = result.getOrNull() as BaseResponse
        Logger.i(TAG, "[requestHueStatusChange] response.error=${response.error}")

        // Only error 0 pushes a status, and newStatus replaces queryParams when it is given.
        // Example: error 5 returns 5 and leaves the device status unchanged.
        if (response.error != null && response.error == 0) {
            // 请求成功。 构建新的状态信息并推送
            val status: Map<String, Any> = newStatus ?: queryParams
            DeviceStatusManager.updateDeviceStatus(deviceId, true, status)
        }
        // A null error also returns 0, but no status was pushed above.
        return response.error ?: 0
    }

    /**
     * Creates the state if it is missing, using the same putIfAbsent race handling as
     * startPolling. The id is used as given.
     */
    fun setBridgeInfo(bridgeId: String, ip: String?, token: String?) {
        val bridgeState = bridgeStates[bridgeId] ?: run {
            val newState = BridgeState()
            bridgeStates.putIfAbsent(bridgeId, newState) ?: newState
        }
        val newInfo = BridgeInfo(ip, token)
        // BridgeInfo is a data class, so this compares ip and token by value. Repeating the same
        // pair neither logs nor emits.
        if (bridgeState.info != newInfo) {
            Logger.i(TAG, "[setBridgeInfo] bridgeId=$bridgeId ip=$ip tokenIsNull=${token == null}")
            // After this, a snapshot of every bridge's info is republished, so observers of any
            // bridge get an upstream emission.
            bridgeState.info = newInfo
            // 更新 Flow（广播到所有观察者）
            _bridgeInfoFlow.value = bridgeStates.mapValues { it.value.info }
        }
    }

    fun getBridgeInfoFlow(bridgeId: String): Flow<BridgeInfo> {
        // A missing bridge maps to BridgeInfo(null, null). map adds no de-duplication, so a change
        // to another bridge emits this bridge's unchanged value again.
        return _bridgeInfoFlow.map { it[bridgeId] ?: BridgeInfo(null, null) }
    }

    /**
     * Only devices tracked in deviceStates for this bridge are reported offline, each with an
     * empty status map.
     */
    internal fun setDevicesOffline(bridgeId: String) {
        // 逐个推送设备离线状态
        val deviceIds = deviceStates.filter { it.value.bridgeId == bridgeId }.keys
        Logger.w(TAG, "[setDevicesOffline] bridgeId=$bridgeId count=${deviceIds.size}")
        deviceIds.forEach { uid ->
            DeviceStatusManager.updateDeviceStatus(uid, false, emptyMap())
        }
    }

}
