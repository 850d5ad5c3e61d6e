/*
 * Watches the repository's device list, keeps devices that are local or whose protocol is a
 * relation-type LocalFunction, and runs two coroutines for each. One coroutine rebuilds the
 * device's "_notify" local scene. The other observes status changes, recomputes online status
 * where a special handler exists, and matches the notify scene's trigger conditions against newly
 * appeared status keys to run its actions. recordMap remembers which conditions each device has
 * already settled, and localFuncCache holds each device's protocol object. Both are cleared with
 * the device's job in stopMonitor. initialize must run first because every repository call uses
 * applicationContext.
 */
package com.galrenex.nspanelpro.manager

import android.content.Context
import android.util.Log
import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.log.Logger
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.model.OperationExecuteResultCode
import com.galrenex.common.protocol.functions.LocalFunction
import com.galrenex.common.repository.DeviceRepository
import com.galrenex.common.repository.LocalSceneRepository
import com.galrenex.common.setting_config.UIIDCommonConfig
import com.galrenex.common.utils.CoverUtils
import com.galrenex.localscene.models.checkTriggerSame
import com.galrenex.localscene.models.executeLocalSceneAction
import com.galrenex.nspanelpro.config.DeviceOnlineStatusConfig
import com.galrenex.nspanelpro.utils.DeviceUtils
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/**
 * Single shared instance, obtained only through getInstance.
 */
class DeviceMonitorManager private constructor() {
    private lateinit var applicationContext: Context
    private val TAG = "DeviceMonitorManager"
    private var deviceMonitorJob: Job? = null
    /**
     * SupervisorJob keeps one failing device coroutine from cancelling the others or the
     * device-list collector.
     */
    private val monitorScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Guards startMonitor against launching a second job for the same device ID.
     */
    private val monitoringDevices = mutableSetOf<String>() // 正在监听的设备ID集合
    /**
     * Filled lazily by checkSensorDeviceStatus. monitorOnlineStatus reads it for its all-done
     * check, so that check is false until the first evaluation has cached the protocol.
     */
    private val localFuncCache = ConcurrentHashMap<String, LocalFunction>() // 本地功能缓存
    private val monitorJobs = mutableMapOf<String, Job>() // 监听任务Job映射
    /**
     * Per device, the order-independent keys from toConditionKey for conditions already decided.
     * Removing the entry lets every condition fire again.
     */
    private val recordMap = ConcurrentHashMap<String, MutableSet<String>>()

    companion object {
        @Volatile
        private var instance: DeviceMonitorManager? = null

        // Double-checked locking. The @Volatile field makes a fully built instance visible to
        // threads that skip the synchronized block.
        fun getInstance(): DeviceMonitorManager {
            return instance ?: synchronized(this) {
                instance ?: DeviceMonitorManager().also { instance = it }
            }
        }
    }

    /**
     * Calling this again replaces the context and restarts the device-list collection.
     */
    fun initialize(context: Context) {
        this.applicationContext = context
        DeviceOnlineStatusConfig.getHandler(0)
        initializeDeviceMonitoring()
    }

    private fun initializeDeviceMonitoring() {
        // Cancelling first ensures that repeated initialize calls never leave two collectors
        // restarting monitors.
        deviceMonitorJob?.cancel()
        deviceMonitorJob = monitorScope.launch {
            try {
                try {
                    // Equality is by set of IDs, so reordering [A,B] to [B,A] or editing fields of
                    // the same devices restarts nothing. collectLatest abandons an unfinished
                    // restart when a newer list arrives.
                    DeviceRepository.getInstance(applicationContext).getAllDevicesFlow()
                        .map { devices -> devices.filter(::shouldMonitorDevice) }
                        .distinctUntilChanged { old, new -> old.map { it.deviceId }.toSet() == new.map { it.deviceId }.toSet() }
                        .collectLatest { monitorableDevices ->
                            Log.d(TAG, "设备列表发生变化，设备数量: ${monitorableDevices.size}")
                            // Every change stops all monitors before restarting them, which also
                            // wipes recordMap, so all conditions may fire again.
                            cleanup()
                            monitorableDevices.forEach { device -> startMonitor(device) }
                        }
                } catch (e: Exception) {
                    Log.e(TAG, "初始化设备监听失败", e)
                }
            } catch (e: Exception) {
                Log.e("Application", "初始化设备监听失败", e)
            }
        }
    }

    /**
     * 判断是否需要监听该设备
     */
    private fun shouldMonitorDevice(device: DeviceEntity): Boolean {
        val localDevice = DeviceUtils.isLocalDevice(device)
        // A null protocol, or one that is not a LocalFunction, counts as not a relation device.
        val isRelationDevice = UIIDCommonConfig.createProtocol(device.uiId)?.let {
            return@let it is LocalFunction && it.isSupperNotificationTypeRelationDevice() == true
        } ?: false
        val canMonitor = localDevice || isRelationDevice
        Log.d(TAG, "shouldMonitorDevice: localDevice $localDevice ${device.deviceId}-${device.uiId}---- supportSensorEffect: $isRelationDevice")

        return canMonitor
    }

    /**
     * The returned job is stored so that stopMonitor can cancel both child coroutines through it.
     */
    fun startMonitor(device: DeviceEntity) {
        val deviceId = device.deviceId
        // 如果已经在监听中，跳过
        if (monitoringDevices.contains(deviceId)) {
            Log.d(TAG, "设备已在监听中: $deviceId")
            return
        }

        Log.d(TAG, "startMonitor: 开始监听设备状态 $deviceId")
        monitoringDevices.add(deviceId)

        // 监听设备状态变化
        monitorJobs[deviceId] = monitorDevice(device)
    }

    /**
     * Tolerates unknown IDs. It clears all four per-device structures, so a later startMonitor
     * begins from scratch.
     */
    fun stopMonitor(deviceId: String) {
        localFuncCache.remove(deviceId)
        monitoringDevices.remove(deviceId)

        monitorJobs[deviceId]?.cancel()
        monitorJobs.remove(deviceId)
        recordMap.remove(deviceId)
    }

    fun cleanup() {
        Log.d(TAG, "startMonitor: 开始清理设备状态监听")
        // Iterates a copy because stopMonitor removes from monitoringDevices during the loop.
        monitoringDevices.toList().forEach { stopMonitor(it) }
        monitorJobs.clear()
        monitoringDevices.clear()
    }

    /**
     * The two children run concurrently under one parent, and cancelling the parent cancels both.
     */
    private fun monitorDevice(device: DeviceEntity): Job {
        return monitorScope.launch {
            launch { monitorOnlineStatus(device) }
            launch { makeDeviceNotifyScene(device) }
        }
    }

    suspend fun makeDeviceNotifyScene(device: DeviceEntity) {
        val createScene =
            CoverUtils.sensorDeviceNotify2LocalSceneEntity("${device.deviceId}_notify", device)
        // When conversion yields null, any stored scene for this device is left untouched.
        if (null == createScene) {
            Logger.d(
                TAG,
                "创建传感器设备 ${device.deviceId}-${device.uiId}通知场景失败"
            )
            return
        }
        Logger.d(
            TAG,
            "开始创建传感器设备 ${device.deviceId}-${device.uiId}通知场景: $createScene"
        )
        // Delete then insert keeps exactly one scene per "<deviceId>_notify" related ID.
        LocalSceneRepository.getInstance(applicationContext)
            .deleteSceneByRelatedId("${device.deviceId}_notify")
        LocalSceneRepository.getInstance(applicationContext).insertScene(createScene)
    }

    private suspend fun monitorOnlineStatus(
        device: DeviceEntity,
    ) {
        // Starts null so that, on the first status, every key counts as newly appeared.
        var lastOnlineStatus: DeviceStatusManager.DeviceStatus? = null
        DeviceStatusManager.observeDeviceStatus(device.deviceId)
            .filterNotNull()
            .distinctUntilChanged()
            .collect { status ->
                // 处理在线状态配置
                handleOnlineStatusConfig(device, status)
                val lastRecords = recordMap[device.deviceId]
                val localFunction:LocalFunction? = localFuncCache[device.deviceId]
                // True only when every notify push param's condition key is recorded. Example:
                // params {a:1} and {b:2} with "a:1" and "b:2" recorded skip evaluation. The last
                // status is updated in both branches.
                val allDone =
                    lastRecords != null && localFunction != null && lastRecords.containsAll(localFunction.getNotifyPushParams().orEmpty().map {
                        toConditionKey(
                            it
                        )
                    })
                if (allDone) {
                    lastOnlineStatus = status
                } else {
                    checkSensorDeviceStatus(device, lastOnlineStatus, status)
                    lastOnlineStatus = status
                }
            }
    }

    /**
     * 按设备的特殊配置重新计算并更新在线状态
     */
    private fun handleOnlineStatusConfig(
        device: DeviceEntity,
        newStatus: DeviceStatusManager.DeviceStatus
    ) {
        // 检查是否有特殊配置
        if (!DeviceOnlineStatusConfig.hasSpecialHandler(device.uiId)) {
            return
        }

        // 使用配置处理器计算在线状态
        val handler = DeviceOnlineStatusConfig.getHandler(device.uiId)
        // Recomputes online state from the raw status map and writes it back to
        // DeviceStatusManager along with the same map.
        val isOnline = handler!!.calculateOnlineStatus(newStatus.status)

        Log.d(TAG, "device ${device.deviceId} 在线状态更新: isOnline=$isOnline")
        DeviceStatusManager.updateDeviceStatus(device.deviceId, isOnline, newStatus.status)
    }

    private suspend fun checkSensorDeviceStatus(
        device: DeviceEntity,
        lastOnlineStatus: DeviceStatusManager.DeviceStatus?,
        newStatus: DeviceStatusManager.DeviceStatus
    ) {
        val deviceId = device.deviceId
        val uiId = device.uiId
        val oldStatus = lastOnlineStatus?.status
        val status = newStatus.status
        Log.d(
            TAG,
            "checkSensorDeviceStatus: 设备 ${deviceId}_$uiId 状态更新 oldStatus=${oldStatus}, newStatus=${status}"
        )
        // The protocol is created once per device and reused until stopMonitor drops it.
        var localFunction = localFuncCache[deviceId]
        if (null == localFunction) {
            localFunction = UIIDCommonConfig.createProtocol(uiId) as? LocalFunction
            localFunction?.let { localFuncCache[deviceId] = it }
        }

        if (null == localFunction) {
            Log.d(TAG, " $uiId 没有LocalFunction")
            return
        }

        // Relation devices still get online-status handling and scene creation, but no trigger
        // evaluation here.
        if (localFunction.isSupperNotificationTypeRelationDevice() == true) {
            Log.d(TAG, " $uiId 关联设备不需要")
            return
        }

        // Fetched once before the loop, so actions executed below do not change it for later
        // conditions in this pass.
        val messageList = localFunction.getLocalMessage(deviceId)

        // An empty status map cannot satisfy any condition.
        if (status.isEmpty()) {
            Log.d(TAG, "checkSensorDeviceStatus: 设备 ${deviceId}_$uiId 状态为空")
            return
        }
        Log.d(
            TAG,
            "checkSensorDeviceStatus: 设备 ${deviceId}_$uiId messageList:$messageList, recordMap:$recordMap"
        )
        // Prefers the stored scene, otherwise builds one without saving it, and otherwise gives
        // up.
        val makeSceneLocalEntity =
            LocalSceneRepository.getInstance(applicationContext).getSceneByRelatedId("${deviceId}_notify")
                ?: CoverUtils.sensorDeviceNotify2LocalSceneEntity("${deviceId}_notify", device)
                ?: return
        // getOrPut keeps the same set across status updates until stopMonitor removes it.
        val recordedConditions = recordMap.getOrPut(deviceId) { mutableSetOf() }

        for (triggerSource in makeSceneLocalEntity.triggerSources) {
            val deviceParams = triggerSource.deviceParams ?: continue
            val conditionKey = toConditionKey(deviceParams)

            // ✅ 已处理过的条件跳过
            if (recordedConditions.contains(conditionKey)) {
                continue
            }

            var conditionProcessed = false  // 标记：本次循环是否处理了这个条件

            for (key in deviceParams.keys) {
                // A condition is evaluated only when one of its keys appears in the new status and
                // was absent before. Example: old {} and new {motion:1} evaluates it, while old
                // {motion:1} and new {motion:0} does not.
                if ((oldStatus == null || !oldStatus.containsKey(key)) && status.containsKey(key)) {
                    // A String that fails to parse yields null. Any other non-Number value falls
                    // back to the current time.
                    val trigTime = localFunction.getTrigTime(deviceId, deviceParams)?.let {
                        when (it) {
                            is String -> it.toLongOrNull()
                            is Number -> it.toLong()
                            else -> System.currentTimeMillis()
                        }
                    }
                    if (trigTime == null) {
                        Log.d(
                            TAG,
                            "checkSensorDeviceStatus: 设备 ${deviceId}_$uiId deviceParams=$deviceParams trigTime 为空，等待下次"
                        )
                        // Leaves the condition unrecorded so the next status update retries it.
                        break
                    }

                    // "args" is excluded from comparison. Every other parameter must match its
                    // status value under checkTriggerSame.
                    val allConditionsMatched = deviceParams.all { (k, v) ->
                        k == "args" || checkTriggerSame(v, status[k])
                    }

                    if (!allConditionsMatched) {
                        // A mismatch is still recorded, so this condition is not rechecked until
                        // recordMap is cleared.
                        conditionProcessed = true
                        break
                    }
                    val payloadKey = LocalFunction.payloadKey(deviceParams)
                    // An existing message with the same trigger time and payload key means this
                    // event was already delivered.
                    val hasEffectiveMsg =
                        messageList.any { it.trigTime == trigTime && LocalFunction.payloadKey(it.payload) == payloadKey }

                    if (hasEffectiveMsg) {
                        Log.d(
                            TAG,
                            "checkSensorDeviceStatus: 设备 ${deviceId}_$uiId conditionKey=$conditionKey 消息已存在，跳过"
                        )
                        conditionProcessed = true
                        break
                    }

                    Log.d(
                        TAG,
                        "checkSensorDeviceStatus: 设备 ${deviceId}_$uiId conditionKey=$conditionKey 满足，执行 action"
                    )

                    // Actions run in order. A Duplicate result skips the remaining actions but
                    // still marks the condition processed.
                    for (action in makeSceneLocalEntity.actions) {
                        val result = executeLocalSceneAction(
                            applicationContext,
                            makeSceneLocalEntity.relatedId,
                            makeSceneLocalEntity.sceneType,
                            triggerSource,
                            action,
                        )

                        if (result == OperationExecuteResultCode.Duplicate.value) {
                            Log.d(
                                TAG,
                                "checkSensorDeviceStatus: 设备 ${deviceId}_$uiId 事件已被认领，短路后续动作"
                            )
                            break  // 跳出 action 循环
                        }
                        Log.d(
                            TAG,
                            "checkSensorDeviceStatus: 设备 ${deviceId}_$uiId 执行通知场景动作 :$action"
                        )
                    }

                    conditionProcessed = true
                    break  // 处理完这个条件，跳出 for 循环
                }
            }

            // ✅ 处理完成后，标记这个条件
            if (conditionProcessed) {
                recordedConditions.add(conditionKey)
                Log.d(
                    TAG,
                    "checkSensorDeviceStatus: 设备 ${deviceId}_$uiId conditionKey=$conditionKey 标记已处理, recordedConditions=$recordedConditions"
                )
            }
        }
    }

    // 按键排序后拼接，得到与键顺序无关的条件键
    private fun toConditionKey(deviceParams: Map<*, *>): String {
        return deviceParams.entries
            .sortedBy { it.key.toString() }
            .joinToString(",") { "${it.key}:${it.value}" }
    }

    fun destroy() {
        // Stopping the list collector first prevents a list change from restarting monitors during
        // cleanup.
        deviceMonitorJob?.cancel()
        deviceMonitorJob = null
        cleanup()
    }
}
