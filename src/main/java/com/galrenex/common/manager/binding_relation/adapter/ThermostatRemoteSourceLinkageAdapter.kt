/*
 * Links remote source devices to a thermostat target and reports their temperature, humidity and
 * pressure, along with the bind state, to the target's cloud record. Each relation takes one of
 * two paths, picked by BindingRelationManager.usesRemoteCapabilityLinkage. On the linkage path,
 * relation JSON goes to the Zigbee service and data arrives through handleLinkedStateReported. On
 * the bindState path, setBindStatus is called and data flows through checkHumitureUpdated,
 * emitUpdated and updatedSharedFlow to listener jobs in jobMap. latestSourceHumiture keeps each
 * source's merged last reading, and initialize must run first because it sets appContext.
 */
package com.galrenex.common.manager.binding_relation.adapter

import com.galrenex.common.manager.binding_relation.BindingRelation
import com.galrenex.common.manager.binding_relation.sourceSlots
import com.galrenex.common.model.SourceHumitureData
import android.content.Context
import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.log.Logger
import com.galrenex.common.manager.binding_relation.BindStatus
import com.galrenex.common.manager.binding_relation.BindingRelationAdapter
import com.galrenex.common.manager.binding_relation.BindingRelationManager
import com.galrenex.common.manager.binding_relation.BindingRelationUse
import com.galrenex.common.manager.binding_relation.DeviceDeletionKind
import com.galrenex.common.manager.binding_relation.LinkedCapabilityStateReport
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.protocol.functions.ThermostatRemoteSourceFunction
import com.galrenex.common.protocol.functions.ThermostatRemoteTargetFunction
import com.galrenex.common.repository.DeviceRepository
import com.galrenex.common.service_manager.IWebSocketService
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.common.service_manager.SubDevice
import com.galrenex.common.setting_config.UIIDCommonConfig
import com.google.gson.Gson
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

// Values missing from other fall back to the ones already held.
private fun SourceHumitureData.merge(other: SourceHumitureData): SourceHumitureData =
    SourceHumitureData(
        other.temperature ?: temperature,
        other.humidity ?: humidity,
        other.trigTime ?: trigTime,
        other.pressure ?: pressure
    )

// Sources after the first get indexed keys; ASYNC and trigTime are reported for the first source only.
fun remoteSourceDataReportKey(key: String, index: Int): String? {
    // Index 0 returns every key unchanged. Example: ("remoteHumidity", 2) gives
    // "remoteHumidity_2", while an unlisted key at index 2 keeps its name, so in
    // combineRemoteSourceReportParams a later source overwrites an earlier source's value for that
    // key.
    if (index == 0) return key
    return when (key) {
        "remoteTemperature" -> "remoteTemperature_$index"
        "remoteHumidity" -> "remoteHumidity_$index"
        "remoteTemperatureF" -> "remoteTemperatureF_$index"
        "remotePressure" -> "remotePressure_$index"
        "ASYNC", "trigTime" -> null
        else -> key
    }
}

/**
 * Builds one report by renaming each source's keys with its position in sourceIds; a source whose
 * params are null is skipped but still uses up its index. Example: sources [a, b] both giving
 * {remoteTemperature: 21} yield {remoteTemperature: 21, remoteTemperature_1: 21}.
 */
fun combineRemoteSourceReportParams(
    sourceIds: List<String>,
    paramsForSource: (String) -> Map<String, Any?>?
): Map<String, Any?> = buildMap {
    sourceIds.forEachIndexed { index, sourceId ->
        paramsForSource(sourceId)?.forEach { (key, value) ->
            remoteSourceDataReportKey(key, index)?.let { put(it, value) }
        }
    }
}

/**
 * A null relation or sourceId gives the unindexed key. Example: slots [a, b, c] give "temSouce_2"
 * for sourceId c and "temSouce" for a.
 */
fun remoteSourceBindStateReportKey(relation: BindingRelation?, sourceId: String?): String {
    // indexOf yields -1 for an id not in the slots, and takeIf turns that into null, so the
    // unindexed key is used.
    val index = sourceId?.let { relation?.sourceSlots()?.indexOf(it) }?.takeIf { it >= 0 }
    return if (index != null && index != 0) "temSouce_$index" else "temSouce"
}

/**
 * 温度源联动适配器
 *
 * 负责处理温度源绑定、解绑逻辑
 */
object ThermostatRemoteSourceLinkageAdapter : BindingRelationAdapter {

    private const val TAG = "ThermostatRemoteSourceLinkageAdapter"
    private const val TEMPERATURE_CAPABILITY = "temperature"

    override val use: BindingRelationUse = BindingRelationUse.ThermostatRemoteSource
    /**
     * This flag is adapter-wide; the methods below still choose between the linkage and bindState
     * paths per relation through BindingRelationManager.
     */
    override val usesRemoteCapabilityLinkage: Boolean = true

    /**
     * Set once inside the lock in initialize; handleLinkedStateReported drops reports while it is
     * false.
     */
    @Volatile
    private var initialized = false

    private val gson = Gson()

    /**
     * SupervisorJob keeps one failing listener or report coroutine from cancelling the others
     * launched here.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** 温度源中间件数据更新 Flow */
    val updatedSharedFlow = MutableSharedFlow<ThermostatRemoteSourceUpdateData>()

    /**
     * Bind states the cloud accepted, keyed "target:sourceId-or-0:reportKey". reportTemSouce skips
     * a value already stored here, and onBound drops a target's entries so its next state is sent
     * again.
     */
    internal val reportedBindStateByTargetAndSource = ConcurrentHashMap<String, Int>()

    /**
     * 远程源在线状态监听器注册表
     */
    internal val onlineStatusListeners = RemoteSourceOnlineStatusListenerRegistry(
        scope = scope,
        observeOnline = { sourceId ->
            // 监听远程源在线状态
            // 来自于 DeviceStatusManager 监听
            OnlineStatusMapFlow(DeviceStatusManager.observeAllOnlineStatus(sourceId))
        },
        currentRelation = { target ->
            // 通过目标设备查找远程源绑定关系
            BindingRelationManager.getRemoteSourceRelationByTarget(target, BindingRelationUse.ThermostatRemoteSource)
        },
        isSupported = { relation ->
            // 判断是否使用了远程能力联动
            BindingRelationManager.usesRemoteCapabilityLinkage(relation, TEMPERATURE_CAPABILITY)
        },
        dispatch = { relation, sourceId, bindState ->
            // 这里是进行触发 远程能力联动
            ServiceManager.zigbeeService?.sendRemoteCapabilityLinkage(
                // 进行转换成 联动的规则字符串
                bindingRelationJson = gson.toJson(relation),
                // 下发当前绑定状态
                bindState = bindState,
                // 传入对应的源设备id
                sourceId = sourceId
            )
        }
    )

    /** 记录最新的温度源信息 */
    private val latestSourceHumiture = ConcurrentHashMap<String, SourceHumitureData>()

    /**
     * Listener jobs collecting updatedSharedFlow, keyed by jobKey; handleStatusChange checks
     * isActive here so it does not start a second job for a running key.
     */
    internal val jobMap = ConcurrentHashMap<String, Job>()

    /**
     * Set by initialize and read by handleStatusChange and reportLinkedHumiture; reading it before
     * initialize throws UninitializedPropertyAccessException.
     */
    private lateinit var appContext: Context

    /**
     * 初始化
     * */
    fun initialize(context: Context) {
        // 避免重复执行
        if (initialized) return

        appContext = context.applicationContext

        // Double-checked flag: the unlocked test above is a fast path, and only the first caller
        // to pass this locked test starts the listeners.
        synchronized(this) {
            if (initialized) return
            initialized = true
        }

        // Starts a listener for every stored relation of this use, linkage relations included,
        // each one a child of this launch.
        scope.launch {
            // 为已有的绑定关系启动源数据监听
            BindingRelationManager.getRemoteSourceRelations(BindingRelationUse.ThermostatRemoteSource).forEach { relation ->
                jobMap[jobKey(relation)] = launch { startSourceHumitureDataListener(context, relation) }
            }
        }
    }

    /**
     * Clearing the target's cached bind states first makes its next bind-state report go out even
     * if the value repeats. No listener job starts here; for bindState relations,
     * handleStatusChange starts one once a bound state is reported.
     */
    override suspend fun onBound(context: Context, relation: BindingRelation): Boolean {
        Logger.i(TAG, "绑定远程温度源")
        // 清除该目标设备已上报的绑定状态缓存
        reportedBindStateByTargetAndSource.keys.removeIf { it.startsWith("${relation.target}:") }
        // 添加绑定关系到缓存
        BindingRelationManager.addBindingRelation(relation)
        // 激活当前逻辑
        return activate(context, relation)
    }

    /**
     * 解绑远程源：停止监听、下发解绑，并删除绑定关系
     * */
    override suspend fun onUnbound(relation: BindingRelation): Boolean {
        Logger.i(TAG, "解绑远程温度源")
        // 通过离开的目标设备，查询绑定关系
        val relationCache = BindingRelationManager.getRemoteSourceRelationByTarget(
            target = relation.target,
            use = BindingRelationUse.ThermostatRemoteSource
        )
        // n2o 关系或查不到缓存关系时使用传入的关系，否则使用缓存的关系
        val requestRelation = if (relation.type == "n2o" || relationCache == null) {
            relation
        } else relationCache
        // 删除源设备 Flow 监听
        onlineStatusListeners.stop(requestRelation)
        jobMap.remove(jobKey(requestRelation))?.cancel()
        // 下发解绑
        val isSuccess = deactivate(requestRelation)
        // The passed relation is removed, not requestRelation, and it is removed whether or not
        // deactivate succeeded.
        BindingRelationManager.removeBindingRelation(relation)
        return isSuccess
    }

    /**
     * 设备被删除
     * deletedDeviceId 当前被删除的设备
     * */
    override suspend fun onDeviceDeleted(
        context: Context,
        relation: BindingRelation,
        deletedDeviceId: String,
        kind: DeviceDeletionKind,
    ) {
        // 仅在关系被移除时处理
        if (kind != DeviceDeletionKind.RelationRemoved) return
        // Unlike onUnbound, this leaves the jobMap listener and the stored relation in place, and
        // the deactivate result is only logged.
        onlineStatusListeners.stop(relation)
        val isSuccess = deactivate(relation)
        Logger.i(TAG, "解绑远程温度源 $relation 结果：isSuccess=$isSuccess")
    }

    /**
     * Only linkage relations act here: the removed source's online listener stops, Unbound is sent
     * for that one source with the old relation's JSON, and its cached reading is dropped.
     */
    override suspend fun onSourceRemoved(
        context: Context,
        oldRelation: BindingRelation,
        newRelation: BindingRelation,
        deletedDeviceId: String
    ) {
        if (!BindingRelationManager.usesRemoteCapabilityLinkage(oldRelation, TEMPERATURE_CAPABILITY)) {
            return
        }
        onlineStatusListeners.stop(oldRelation, deletedDeviceId)
        ServiceManager.zigbeeService?.sendRemoteCapabilityLinkage(
            bindingRelationJson = gson.toJson(oldRelation),
            bindState = BindStatus.Unbound.value,
            sourceId = deletedDeviceId
        )
        latestSourceHumiture.remove(deletedDeviceId)
    }

    /**
     * 启用关系：先同步一次源设备数据，再下发绑定状态
     * 返回当前温度联动是否成功
     * */
    private suspend fun activate(context: Context, relation: BindingRelation): Boolean {
        // 同步数据
        syncHumitureImmediately(context, relation)

        // The linkage path reports success without waiting for a reply, as dispatch returns
        // nothing; the bindState path returns the setBindStatus result.
        return if (BindingRelationManager.usesRemoteCapabilityLinkage(relation, TEMPERATURE_CAPABILITY)) {
            dispatchRemoteCapabilityRelationState(relation, BindStatus.Bound.value)
            true
        } else {
            // 下发绑定状态
            updateBindStatus(relation.target, BindStatus.Bound.value)
        }
    }

    /**
     * Mirrors activate with Unbound; the linkage path also clears the gateway's linkage state for
     * the target.
     */
    private suspend fun deactivate(relation: BindingRelation): Boolean {
        return if (BindingRelationManager.usesRemoteCapabilityLinkage(relation, TEMPERATURE_CAPABILITY)) {
            dispatchRemoteCapabilityRelationState(relation, BindStatus.Unbound.value)
            clearRemoteCapabilityBindingState(relation)
            true
        } else {
            updateBindStatus(relation.target, BindStatus.Unbound.value)
        }
    }

    /**
     * 判断当前目标设备走的是远程能力联动还是 bindState 协议。
     */
    fun usesRemoteCapabilityLinkage(target: String): Boolean {
        // A target with no stored relation counts as using the bindState path.
        val relation = BindingRelationManager.getRemoteSourceRelationByTarget(
            target,
            BindingRelationUse.ThermostatRemoteSource
        ) ?: return false
        return BindingRelationManager.usesRemoteCapabilityLinkage(relation, TEMPERATURE_CAPABILITY)
    }

    /**
     * 向使用远程能力联动的目标设备补发 bindState 关系参数。
     */
    fun dispatchRemoteCapabilityRelationState(target: String, bindState: Int): Boolean {
        // Returns false when the target has no relation or is on the bindState path; true means
        // the request was passed on, even if zigbeeService is null.
        val relation = BindingRelationManager.getRemoteSourceRelationByTarget(
            target,
            BindingRelationUse.ThermostatRemoteSource
        ) ?: return false
        if (!BindingRelationManager.usesRemoteCapabilityLinkage(relation, TEMPERATURE_CAPABILITY)) {
            return false
        }
        dispatchRemoteCapabilityRelationState(relation, bindState)
        return true
    }

    /**
     * Sends no sourceId, unlike the per-source calls from the online listener registry and
     * onSourceRemoved; nothing is sent when zigbeeService is null.
     */
    internal fun dispatchRemoteCapabilityRelationState(relation: BindingRelation, bindState: Int) {
        ServiceManager.zigbeeService?.sendRemoteCapabilityLinkage(
            bindingRelationJson = gson.toJson(relation),
            bindState = bindState
        )
    }

    /**
     * 清掉网关侧该关系的远程能力联动状态。
     */
    internal fun clearRemoteCapabilityBindingState(relation: BindingRelation) {
        ServiceManager.zigbeeService?.clearRemoteCapabilityLinkageState(relation.use, relation.target)
    }

    /**
     * 处理已经通过桥接 / 中间件拆到逻辑设备层的远程能力联动状态数据。
     */
    fun handleLinkedStateReported(report: LinkedCapabilityStateReport) {
        // Reports arriving before initialize are dropped, since reportLinkedHumiture needs
        // appContext.
        if (!initialized) return
        scope.launch {
            val relation = report.targetId?.let {
                BindingRelationManager.getRemoteSourceRelationByTarget(it, BindingRelationUse.ThermostatRemoteSource)
            }
            // The bind state is reported even without a stored relation, using the unindexed key,
            // but source data is reported only when a relation exists.
            reportTemSouce(relation, report)
            if (relation != null) {
                reportLinkedHumiture(relation, report)
            }
        }
    }

    /**
     * 上报目标设备温度源绑定状态
     * */
    internal fun reportTemSouce(relation: BindingRelation?, report: LinkedCapabilityStateReport) {
        val webSocketService = ServiceManager.webSocketService ?: return
        val targetDeviceId = report.targetId ?: return
        // Reports without a numeric bindState are ignored; a number such as 1.0 becomes 1.
        val bindState = (report.state["bindState"] as? Number)?.toInt() ?: return
        val reportKey = remoteSourceBindStateReportKey(relation, report.sourceId)
        val sourceIndex = report.sourceId?.let { sourceId ->
            relation?.let { it.sourceSlots() }?.indexOf(sourceId)?.takeIf { it >= 0 }
        }

        // sourceIndex is null whenever sourceId is, so the middle part is the sourceId or 0.
        // Example: target t with source s in slot 1 gives "t:s:temSouce_1", and a report without a
        // sourceId gives "t:0:temSouce".
        val bindStateKey = "$targetDeviceId:${report.sourceId ?: sourceIndex ?: 0}:$reportKey"

        val previousState = reportedBindStateByTargetAndSource[bindStateKey]
        // Only a value the cloud already accepted is skipped; an unconfirmed value is sent again
        // on the next report.
        if (previousState != null && previousState == bindState) {
            return
        }

        scope.launch {
            val result = webSocketService.reportDeviceMessage(
                targetDeviceId,
                IWebSocketService.ReportType.Update,
                mapOf(reportKey to bindState)
            )
            // optInt gives -1 when error is missing or not numeric, so only an explicit 0 updates
            // the cache.
            if (result.optInt("error", -1) == 0) {
                reportedBindStateByTargetAndSource[bindStateKey] = bindState
            }
        }
    }

    /** 缓存远程能力联动上报的源数据，并合并后上报到目标设备 */
    internal suspend fun reportLinkedHumiture(
        relation: BindingRelation,
        report: LinkedCapabilityStateReport
    ) {
        // The cache is per source, so reports without a sourceId are dropped.
        val sourceId = report.sourceId ?: return
        val trigTime = report.trigTime ?: (report.state["trigTime"] as? String) ?: System.currentTimeMillis().toString()
        val sourceHumiture =
            when (report.capability) {
                TEMPERATURE_CAPABILITY -> {
                    // 获取温度原始值
                    val temperature = asFloat(report.state["temperature"]) ?: return
                    SourceHumitureData(
                        temperature = temperature,
                        humidity = null,
                        trigTime = trigTime
                    )
                }

                "humidity" ->{
                    // 获取湿度原始值
                    val humidity = asFloat(report.state["humidity"]) ?: return
                    SourceHumitureData(
                        temperature = null,
                        humidity = humidity,
                        trigTime = trigTime
                    )
                }

                "barometric-pressure" ->{
                    val pressure = asFloat(report.state["barometricPressure"]) ?: return
                    SourceHumitureData(
                        temperature = null,
                        humidity = null,
                        trigTime = trigTime,
                        pressure = pressure
                    )
                }

                else ->{
                    return
                }
            }
        // compute merges per source in one step, so a temperature report followed by a humidity
        // report keeps both: {t=21} then {h=40} gives {t=21, h=40} with the later trigTime.
        latestSourceHumiture.compute(sourceId) { _, current ->
            current?.merge(sourceHumiture) ?: sourceHumiture
        }
        // A target missing from the repository keeps the cached reading but sends nothing.
        val targetDevice = DeviceRepository.getInstance(appContext).getDeviceById(relation.target) ?: return
        // Every source's cached reading is sent again, not just this one, so the target receives
        // the full indexed set.
        reportCombinedHumiture(targetDevice, relation)
    }

    /**
     * 向中间件下发目标设备的绑定状态，返回是否成功
     * */
    private suspend fun updateBindStatus(target: String, bindState: Int): Boolean {
        // Returns false when the Zigbee service is absent, or when the reply is null or carries a
        // nonzero error.
        val zigbeeService = ServiceManager.zigbeeService ?: return false
        val response = zigbeeService.setBindStatus(bindState, target)
        return response?.error == 0
    }

    internal suspend fun unbindByTarget(target: String): Boolean {
        val isSuccess = updateBindStatus(target, BindStatus.Unbound.value)
        if (isSuccess) {
            // Gateway relations are reported again only after a successful unbind.
            BindingRelationManager.reportGatewayBindRelations()
        }
        return isSuccess
    }

    /**
     * 处理中间件上报的远程温度源绑定状态（旧协议）
     * 使用远程能力联动的目标设备会忽略该状态
     *
     * @param target 绑定目标设备
     * */
    fun handleStatusChange(target: String?, bindStatus: Int) {
        Logger.i(TAG, "中间件上报远程温度源信息 target=$target | bindStatus=$bindStatus")

        if (target == null) return

        // 获取目标设备
        val subDevice = ServiceManager.zigbeeService?.getSubDeviceByDeviceid(target)
        // 判断目标设备是否支持远程能力联动
        if (subDevice != null && BindingRelationManager.supportsRemoteCapabilityLinkage(
                subDevice,
                TEMPERATURE_CAPABILITY
            )
        ) {
            // Support is judged from the sub-device itself, not from the stored relation.
            Logger.d(TAG, "target=$target 使用 remote-capability-linkage，忽略旧协议状态")
            return
        }

        // 旧协议设备
        val relation = BindingRelationManager.getRemoteSourceRelationByTarget(
            target,
            BindingRelationUse.ThermostatRemoteSource
        )
        // Other status values are ignored. Each branch runs in a new IO scope outside the
        // adapter's SupervisorJob.
        when (bindStatus) {
            BindStatus.Unbound.value -> CoroutineScope(Dispatchers.IO).launch {
                // 停止该关系的源数据监听
                if (relation == null) return@launch
                // Unbound only stops the listener; the relation stays stored.
                jobMap.remove(jobKey(relation))?.cancel()
            }
            BindStatus.LoseBound.value, BindStatus.Reconnect.value, BindStatus.Bound.value -> CoroutineScope(Dispatchers.IO).launch {
                // 没有对应关系时解绑目标设备，否则确保源数据监听在运行
                if (relation == null) {
                    unbindByTarget(target)
                    return@launch
                }
                val key = jobKey(relation)
                // A listener starts only if none is active for the key, so repeated Bound or
                // Reconnect reports add no collectors; it runs on the adapter scope with
                // appContext.
                if (jobMap[key]?.isActive != true) {
                    jobMap[key] = scope.launch { startSourceHumitureDataListener(appContext, relation) }
                }
            }
        }
    }

    /**
     * 中间件获取到源设备数据以后，回调到此处，由旧协议关系推送温度、湿度更新
     *
     * @param subDevice 其中的源设备
     * @param topic 变化的监听值
     * @param message 中间件上报的监听值本身的变化内容
     * */
    fun checkHumitureUpdated(subDevice: SubDevice, topic: String, message: Map<String, Any?>, trigTime: String) {
        val sourceId = subDevice.deviceid
        // 查找到关系集合
        val relations = BindingRelationManager.getRemoteSourceRelations(BindingRelationUse.ThermostatRemoteSource)
            .filter { relation ->
                relation.sourceSlots().any { it == sourceId }
            }

        if (relations.isEmpty()) {
            return
        }

        // The return after the first bindState relation exits the whole function, so only one
        // relation triggers emits. emitUpdated is keyed by source, so every listener whose
        // relation lists this source still receives them.
        relations.forEach { relation ->
            if (BindingRelationManager.usesRemoteCapabilityLinkage(relation, TEMPERATURE_CAPABILITY)) {
                return@forEach
            }

            // A topic may match both checks. A missing or unparsable value leaves that field null,
            // and the merge in emitUpdated then keeps the cached value.
            if (topic.contains("/updated/temperature")) {
                val temperature = SourceHumitureData(
                    temperature = asFloat(message["temperature"]),
                    humidity = null,
                    trigTime = trigTime
                )
                this@ThermostatRemoteSourceLinkageAdapter.emitUpdated(sourceId, temperature)
            }
            if (topic.contains("/updated/humidity")) {
                val humidity = SourceHumitureData(
                    temperature = null,
                    humidity = asFloat(message["humidity"]),
                    trigTime = trigTime
                )
                this@ThermostatRemoteSourceLinkageAdapter.emitUpdated(sourceId, humidity)
            }
            return
        }
    }

    fun emitUpdated(
        deviceId: String,
        sourceHumitureData: SourceHumitureData
    ) {
        // The merged reading is emitted, so listeners see the source's last known temperature and
        // humidity together.
        val data = latestSourceHumiture.compute(deviceId) { _, current ->
            current?.merge(sourceHumitureData) ?: sourceHumitureData
        } ?: sourceHumitureData

        // A separate Default scope is used because emit suspends. The flow has no replay, so an
        // update made while nothing collects never reaches a listener, though it stays cached.
        CoroutineScope(Dispatchers.Default).launch {
            updatedSharedFlow.emit(ThermostatRemoteSourceUpdateData(deviceId, data))
        }
    }

    /** 监听温度值变化 */
    internal suspend fun startSourceHumitureDataListener(context: Context, relation: BindingRelation) {
        // Source slots are read once, so the listener keeps the sources the relation had when it
        // started.
        val sourceField = relation.sourceSlots()
        updatedSharedFlow
            .filter { it.deviceId in sourceField }
            .collect { handleHumitureUpdated(context, relation, it.sourceHumitureData) }
    }

    /**
     * 源设备数据更新
     * 将源设备信息 推送到目标设备
     * */
    internal suspend fun handleHumitureUpdated(context: Context, relation: BindingRelation, sourceHumitureData: SourceHumitureData) {
        // Sends this one reading through getSourceHumitureUpdatedParams with no index renaming,
        // whichever source it came from.
        val targetDevice = DeviceRepository.getInstance(context).getDeviceById(relation.target) ?: return

        coroutineScope {
            reportSourceHumitureData(targetDevice, sourceHumitureData)
        }
    }

    /**
     * 绑定成功后，立即同步一次数据
     * */
    private suspend fun syncHumitureImmediately(context: Context, relation: BindingRelation) {
        try {
            val sourceField = relation.sourceSlots()
            if (sourceField.isEmpty()) {
                return
            }
            // Each source with a known device and a ThermostatRemoteSourceFunction protocol gets a
            // fresh reading that replaces its cached one rather than merging with it.
            sourceField.forEach { sourceDeviceId ->
                val sourceDevice = DeviceRepository.getInstance(context).getDeviceById(sourceDeviceId)
                if (sourceDevice == null) {
                    Logger.e(TAG, "找不到远程温度源 源设备 $sourceDeviceId")
                    return@forEach
                }
                val sourceHumitureConfig = UIIDCommonConfig.createProtocol(sourceDevice.uiId)
                if (sourceHumitureConfig !is ThermostatRemoteSourceFunction) return@forEach
                val sourceHumitureData = sourceHumitureConfig.getSourceHumitureData(sourceDeviceId)
                latestSourceHumiture[sourceDeviceId] = sourceHumitureData
            }

            val targetDevice = DeviceRepository.getInstance(context).getDeviceById(relation.target) ?: return
            // Linkage relations get the combined indexed report of all sources; bindState
            // relations get only the first slot's reading, and sourceField is non-empty by this
            // point.
            if (BindingRelationManager.usesRemoteCapabilityLinkage(relation, TEMPERATURE_CAPABILITY)) {
                reportCombinedHumiture(targetDevice, relation)
                return
            }

            val primarySourceId = sourceField.first()
            val sourceHumitureData = latestSourceHumiture[primarySourceId] ?: return
            handleHumitureUpdated(context, relation, sourceHumitureData)
        } catch (e: Exception) {
            // Failures are logged and swallowed so that activate still goes on to send the bind
            // state.
            Logger.e(TAG, "立即同步温度失败 $relation，$e")
        }
    }

    /**
     * 将源设备数据上报到目标设备
     * */
    internal suspend fun reportSourceHumitureData(
        targetDevice: DeviceEntity,
        sourceHumitureData: SourceHumitureData
    ) {
        try {
            val sourceHumitureConfig = UIIDCommonConfig.createProtocol(targetDevice.uiId)
            // Targets whose protocol is not ThermostatRemoteTargetFunction, or whose params come
            // back null, receive nothing.
            if (sourceHumitureConfig !is ThermostatRemoteTargetFunction) return

            val reportData = sourceHumitureConfig.getSourceHumitureUpdatedParams(sourceHumitureData) ?: return
            val webSocketService = ServiceManager.webSocketService ?: return
            val result = webSocketService.reportDeviceMessage(
                targetDevice.deviceId,
                IWebSocketService.ReportType.Update,
                reportData
            )
            // getInt throws when error is absent, and the catch below logs that like any other
            // failure.
            if (result.getInt("error") != 0) {
                Logger.e(TAG, "远程温度源数据上云失败：error=${result.getInt("error")}")
            }
        } catch (e: Exception) {
            Logger.e(TAG, "远程温度源数据上云失败：$e")
        }
    }

    /**
     * 合并所有源设备最近一次缓存的数据后上报到目标设备。
     */
    private suspend fun reportCombinedHumiture(
        targetDevice: DeviceEntity,
        relation: BindingRelation
    ) {
        try {
            val sourceHumitureConfig = UIIDCommonConfig.createProtocol(targetDevice.uiId)
            if (sourceHumitureConfig !is ThermostatRemoteTargetFunction) return

            // Sources without a cached reading are skipped but keep their index. Example: slots
            // [a, b] with only b cached send b's values under the _1 keys.
            val combinedReportData = combineRemoteSourceReportParams(
                sourceIds = relation.sourceSlots(),
                // 用最近一次缓存补齐各源设备的上报参数
                paramsForSource = { sourceDeviceId ->
                    latestSourceHumiture[sourceDeviceId]?.let(sourceHumitureConfig::getSourceHumitureUpdatedParams)
                }
            )

            if (combinedReportData.isEmpty()) return
            val webSocketService = ServiceManager.webSocketService ?: return
            val result = webSocketService.reportDeviceMessage(
                targetDevice.deviceId,
                IWebSocketService.ReportType.Update,
                combinedReportData
            )
            if (result.getInt("error") != 0) {
                Logger.e(TAG, "远程温度源数据上云失败：error=${result.getInt("error")}")
            }
        } catch (e: Exception) {
            Logger.e(TAG, "远程温度源数据上云失败：$e")
        }
    }

    /**
     * Example: target t with sources [a, b] gives "job_target_t_use_<use>_sources_a,b". Order
     * matters, so the same sources in another order get a different key.
     */
    internal fun jobKey(relation: BindingRelation): String {
        val sourceField = relation.sourceSlots().joinToString(",")
        return "job_target_${relation.target}_use_${relation.use}_sources_$sourceField"
    }

    /**
     * Example: 21 and "21.5" give 21.0f and 21.5f, while "abc", null or any other type gives null.
     */
    private fun asFloat(value: Any?): Float? {
        return when (value) {
            is Number -> value.toFloat()
            is String -> value.toFloatOrNull()
            else -> null
        }
    }
}
