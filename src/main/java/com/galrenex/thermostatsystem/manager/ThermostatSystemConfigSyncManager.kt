/*
 * Keeps thermostat systems and rooms stored in the local database in step with an MQTT-based
 * engine, and acts on commands that come back from it. Flows from the repositories feed per-system
 * and per-room observer jobs that publish configuration and state. Engine messages (room and
 * system switch actions, room config updates, plugin-online signals) are collected and turned into
 * device control calls or database writes. Cached system and room maps, filled by
 * initAllSystemsData, let handleDeletion find removed entities and queue their devices for
 * shutdown. All work runs in one replaceable scope, and cleanup cancels every tracked job before
 * swapping that scope for a fresh one.
 */
package com.galrenex.thermostatsystem.manager

import android.content.Context
import android.util.Log
import com.galrenex.common.db.entity.ThermostatPreferenceEntity
import com.galrenex.common.db.entity.ThermostatRoomEntity
import com.galrenex.common.db.entity.ThermostatScheduleEntity
import com.galrenex.common.db.entity.ThermostatSystemEntity
import com.galrenex.common.log.Logger
import com.galrenex.common.model.Antifrost
import com.galrenex.common.model.ControlMode
import com.galrenex.common.model.PendingDeviceShutdown
import com.galrenex.common.model.RoomStatus
import com.galrenex.common.model.TemperatureUnit
import com.galrenex.common.model.ThermostatRoomRuntimeStatus
import com.galrenex.common.model.ThermostatRoomType
import com.galrenex.common.model.WorkState
import com.galrenex.common.repository.CommonDataRepository
import com.galrenex.common.repository.DeviceRepository
import com.galrenex.common.repository.thermostat_system.ThermostatRoomRepositoryImpl
import com.galrenex.common.repository.thermostat_system.ThermostatSystemRepositoryImpl
import com.galrenex.common.utils.DateTimeUtil
import com.galrenex.thermostatsystem.model.ActuatorState
import com.galrenex.thermostatsystem.model.Connectivity
import com.galrenex.thermostatsystem.model.PreferenceItem
import com.galrenex.thermostatsystem.model.PreferencesConfig
import com.galrenex.thermostatsystem.model.ScheduleConfig
import com.galrenex.thermostatsystem.model.ScheduleSlot
import com.galrenex.thermostatsystem.model.TempHysteresisConfig
import com.galrenex.thermostatsystem.model.ThermostatRoomConfig
import com.galrenex.thermostatsystem.model.ThermostatRoomState
import com.galrenex.thermostatsystem.model.ThermostatSystemState
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.launch

/**
 * 恒温器系统配置同步管理器
 * 负责监听本地数据库中的配置变化，并同步到MQTT配置管理器
 * 此类统一协调System、Room等数据同步逻辑
 */
class ThermostatSystemConfigSyncManager private constructor(internal val context: Context) {

    companion object {
        private const val TAG = "ThermostatSystemConfigSyncManager"

        /**
         * Volatile so that a thread reading outside the synchronized block sees a fully published
         * instance. Together with the second null check inside the lock, this keeps concurrent
         * first calls from building two managers.
         */
        @Volatile
        private var instance: ThermostatSystemConfigSyncManager? = null

        fun getInstance(context: Context): ThermostatSystemConfigSyncManager {
            return instance ?: synchronized(this) {
                // Only the application context is kept, so the singleton does not hold on to an
                // Activity or other short-lived context.
                instance ?: ThermostatSystemConfigSyncManager(context.applicationContext).also {
                    instance = it
                }
            }
        }

    }


    /**
     * SupervisorJob means one failed child coroutine does not cancel its siblings, and
     * Dispatchers.IO runs the database and publish calls off the main thread. This is a var
     * because cleanup swaps in a new scope, so later launches always use whichever scope is
     * current.
     */
    internal var scope: CoroutineScope = createManagerScope()


    private val messageHandler = ThermostatSystemMqttMessageHandler


    private val systemRepository = ThermostatSystemRepositoryImpl.getInstance(context)
    internal val roomRepository = ThermostatRoomRepositoryImpl.getInstance(context)
    private val deviceRepository = DeviceRepository.getInstance(context)

    internal val statusManager = ThermostatSystemStatusManager.getInstance(context)
    private val shutdownManager = ThermostatSystemDeviceShutdownManager.getInstance(context)


    // ==================== 初始化数据存储 ====================

    /**
     * 用于检测删除的当前系统缓存
     */
    @Volatile
    internal var cachedSystemsMap: Map<String, ThermostatSystemEntity> = emptyMap()

    /**
     * 用于检测删除的当前房间缓存
     */
    @Volatile
    internal var cachedRoomsMap: Map<String, ThermostatRoomEntity> = emptyMap()


    /**
     * Maps a system id to its configuration observer job so it can be cancelled one by one or all
     * at once in cleanup.
     */
    internal val systemObserveJobs = ConcurrentHashMap<String, Job>()


    internal val systemStateObserveJobs = ConcurrentHashMap<String, Job>()


    /**
     * Maps a system id to its room-list observer job. observeSystemRooms cancels the old entry
     * before adding a new one, so each system has at most one collector.
     */
    internal val systemRoomsObserveJobs = ConcurrentHashMap<String, Job>()


    /**
     * Room configuration observer jobs, keyed by room id. Along with roomStateObserveJobs, these
     * are cancelled and removed per room by stopRoomObservation.
     */
    internal val roomObserveJobs = ConcurrentHashMap<String, Job>()


    private val roomStateObserveJobs = ConcurrentHashMap<String, Job>()


    /**
     * Maps a room id to its system id. Entries are removed per room in stopRoomObservation and all
     * cleared by cleanup.
     */
    internal val roomSystemIds = ConcurrentHashMap<String, String>()


    /**
     * Set to true only after every step in initialize has finished without throwing.
     */
    private var initialized = false


    /**
     * 初始化管理器，启动监听
     */
    fun initialize() {

        // All setup runs in a single coroutine, in order. If one step throws, the later steps are
        // skipped and initialized stays false.
        scope.launch {
            try {
                Log.d(TAG, "开始初始化配置同步管理器")
                // 初始化设备关闭管理器
                shutdownManager.initialize()


                observeAllSystems()


                observerTimeZone()


                observeEngineActions()


                observePluginOnline()


                // This compares the caches against the current database contents, so it only finds
                // deletions for ids that were already in the caches. With empty caches it finds
                // nothing.
                handleDeletion()

                initialized = true

                Logger.i(TAG, "ThermostatConfigSyncManager 初始化完成")
            } catch (e: Exception) {
                Logger.e(TAG, "初始化 ThermostatConfigSyncManager 失败: ${e.message}")
                e.printStackTrace()
            }
        }

    }


    internal suspend fun onPluginOnline() {
        try {
            // The global timezone config is sent before the per-system and per-room configs. Each
            // call catches its own errors.
            publishGlobalConfig()


            publishAllConfigs()

            Logger.i(TAG, "插件上线配置发布完成")
        } catch (e: Exception) {
            Logger.e(TAG, "插件上线配置发布失败: ${e.message}")
            e.printStackTrace()
        }
    }


    private suspend fun publishAllConfigs() {
        try {
            // These repository singletons are fetched again here rather than taken from the
            // fields. They come from the same getInstance calls with the same context.
            val systemRepo = ThermostatSystemRepositoryImpl.getInstance(context)
            val roomRepo = ThermostatRoomRepositoryImpl.getInstance(context)


            val systems = systemRepo.getAllThermostatSystemsWithRooms()
            Logger.d(TAG, "开始发布所有配置，系统数量: ${systems.size}")

            systems.forEach { systemWithRooms ->

                ThermostatSystemMqttConfigManager.publishSystemConfig(
                    systemWithRooms.system.id,
                    systemWithRooms.system.antifrost.targetTempC,
                    UUID.randomUUID().toString()
                )

                // TRV rooms are published without schedules or preferences. For every other room
                // type, both lists are read from the repository for that room first.
                systemWithRooms.rooms.forEach { room ->
                    if (room.type != ThermostatRoomType.TRV) {
                        val preferences = roomRepo.getThermostatPreferencesByRoomId(room.id)
                        val schedules = roomRepo.getThermostatSchedulesByRoomId(room.id)
                        publishRoomConfig(systemWithRooms.system.id, room, schedules, preferences)
                    } else {
                        publishRoomConfig(systemWithRooms.system.id, room, null, null)
                    }
                }
            }

            Logger.d(TAG, "所有配置发布完成")
        } catch (e: Exception) {
            Logger.e(TAG, "发布所有配置失败: ${e.message}")
            e.printStackTrace()
        }
    }


    private fun observerTimeZone() {
        scope.launch {
            CommonDataRepository.getLocalTimeZoneInfoFlow()
                .drop(1)
                .collectLatest { onTimeZoneChanged(it) }
        }
    }


    suspend fun publishGlobalConfig() {
        val localTimeZoneInfo = CommonDataRepository.getLocalTimeZoneInfo()
        // If no stored timezone info exists, the device's own timezone id from DateTimeUtil is
        // used, so a value is always published.
        val timezoneId = localTimeZoneInfo?.timeZoneId ?: DateTimeUtil.getTimeZoneID().id
        val traceId = UUID.randomUUID().toString()
        ThermostatSystemMqttConfigManager.publishGlobalConfig(timezoneId, traceId)
        Log.d(TAG, "发布全局配置: timezone=$timezoneId, traceId=$traceId")
    }


    /**
     * The two loads run as separate coroutines that are not awaited, so the caches fill in some
     * time after this call returns.
     */
    fun initAllSystemsData() {

        scope.launch {
            val systems = systemRepository.getAllThermostatSystems()
            cachedSystemsMap = systems.associateBy { it.id }
        }


        scope.launch {
            val rooms = roomRepository.getAllThermostatRooms()
            cachedRoomsMap = rooms.associateBy { it.id }
        }
    }


    private fun handleDeletion() {
        // 删除系统
        scope.launch {
            val currentSystems = systemRepository.getAllThermostatSystems()
            val currentIds = currentSystems.map { it.id }.toSet()
            val cachedIds = cachedSystemsMap.keys

            // Set difference: ids that were cached but are no longer in the database. For example,
            // a cache of {A,B,C} against a database of {A,C} gives {B}.
            val deletedIds = cachedIds - currentIds
            deletedIds.forEach { systemId ->
                cachedSystemsMap[systemId]?.let { deletedSystem ->
                    scope.launch {
                        handleSystemDeletion(systemId, deletedSystem)
                    }

                }
            }
        }
        // 删除房间
        scope.launch {
            val currentRooms = roomRepository.getAllThermostatRooms()
            val currentIds = currentRooms.map { it.id }.toSet()
            val cachedIds = cachedRoomsMap.keys

            // Works the same way as the system check above, but only logs when at least one room
            // has disappeared.
            val deletedRoomIds = cachedIds - currentIds
            if (deletedRoomIds.isNotEmpty()) {
                Logger.i(TAG, "检测到删除的房间: $deletedRoomIds")
                deletedRoomIds.forEach { roomId ->
                    cachedRoomsMap[roomId]?.let { deletedRoom ->
                        scope.launch {
                            handleRoomDeletion(roomId, deletedRoom)
                        }
                    }
                }
            }
        }

    }


    private fun observeAllSystems() {

        scope.launch {
            // collectLatest drops any onSystemsChanged call still running when a newer list of
            // systems arrives.
            systemRepository.observeAllThermostatSystems()
                .collectLatest { onSystemsChanged(it) }
        }

    }


    internal fun observeSystem(systemId: String) {
        // Any existing job for this id in the map is replaced by the new one and is not cancelled
        // here.
        systemObserveJobs[systemId] = scope.launch {
            try {
                systemRepository.observeThermostatSystem(systemId)
                    .let(::SystemAntifrostFlow)
                    .collectLatest(SystemConfigChangeHandler(systemId, this@ThermostatSystemConfigSyncManager)::invoke)
            } catch (e: Exception) {
                Logger.e(TAG, "监听系统失败: systemId=$systemId, ${e.message}")
                e.printStackTrace()
            }
        }
    }


    internal fun stopRoomObservation(roomId: String) {
        // 停止房间配置监听
        roomObserveJobs.remove(roomId)?.cancel()
        // Both the configuration job and the state job are cancelled and removed, so a later
        // observeRoom or observeRoomState starts from an empty slot.
        roomStateObserveJobs.remove(roomId)?.cancel()
        roomSystemIds.remove(roomId)

        // 清理房间状态缓存
        statusManager.clearRoomCache(roomId)

    }


    internal fun observeSystemState(systemId: String) {

        systemStateObserveJobs[systemId] = scope.launch {
            observeSystemStateJob(systemId)
        }
    }


    internal fun observeSystemRooms(systemId: String) {

        // Cancelling first makes sure two room-list collectors never run for the same system.
        systemRoomsObserveJobs[systemId]?.cancel()

        systemRoomsObserveJobs[systemId] = scope.launch {
            try {
                roomRepository.observeThermostatRoomsBySystemId(systemId)
                    .collectLatest(RoomListChangeHandler(systemId, this@ThermostatSystemConfigSyncManager)::invoke)
            } catch (e: Exception) {
                Logger.e(TAG, "监听房间列表失败: systemId=$systemId, ${e.message}")
                e.printStackTrace()
            }
        }
    }


    internal suspend fun publishSystemConfig(systemId: String, antifrost: Antifrost) {
        val traceId = UUID.randomUUID().toString()
        ThermostatSystemMqttConfigManager.publishSystemConfig(systemId, antifrost.targetTempC, traceId)
        Logger.d(TAG, "Published system config: systemId=$systemId")
    }


    internal fun observeRoom(roomId: String) {
        // 观察房间配置信息并同步到mqtt服务
        roomObserveJobs[roomId] = scope.launch {
            try {
                // 组合多个数据流，任何一个变化都会触发更新
                combine(
                    roomRepository.observeThermostatRoom(roomId),
                    roomRepository.observeThermostatRoomPreferences(roomId),
                    roomRepository.observeThermostatRoomSchedules(roomId),
                    ::observedRoomTriple
                )
                    .distinctUntilChanged()
                    .collectLatest(RoomConfigChangeHandler(roomId, this@ThermostatSystemConfigSyncManager)::invoke)
            } catch (e: Exception) {
                Logger.e(TAG, "Error observing room $roomId: ${e.message}")
                e.printStackTrace()
            }
        }
    }


    internal fun observeRoomState(roomId: String) {
        roomStateObserveJobs[roomId] = scope.launch {
            try {
                // The room is read once only to learn its systemId. If the room is missing, the
                // job ends right away, but its entry stays in roomStateObserveJobs.
                val room = roomRepository.getThermostatRoomById(roomId)
                if (room == null) {
                    Logger.w(TAG, "Room not found for state observation: $roomId")
                    return@launch
                }
                observeAndPublishRoomStateJob(room.systemId, roomId)
            } catch (e: Exception) {
                Logger.e(TAG, "Error observing room state $roomId: ${e.message}")
                e.printStackTrace()
            }
        }
    }


    suspend fun publishRoomConfig(
        systemId: String,
        room: ThermostatRoomEntity,
        schedules: List<ThermostatScheduleEntity>?,
        preferences: List<ThermostatPreferenceEntity>?
    ) {
        // Errors are logged and swallowed, so one failing room does not stop publishAllConfigs
        // from going on to the next room.
        try {

            val roomConfig = buildRoomConfig(room, schedules, preferences)

            val traceId = UUID.randomUUID().toString()

            ThermostatSystemMqttConfigManager.publishRoomConfig(
                systemId = systemId,
                roomId = room.id,
                config = roomConfig,
                traceId = traceId
            )

            Logger.d(
                TAG,
                "Published room config: systemId=$systemId, roomId=${room.id}, mode=${roomConfig.mode}, targetTemp=${roomConfig.targetTempC}, traceId=$traceId"
            )
        } catch (e: Exception) {
            Logger.e(TAG, "Error publishing room config ${room.id}: ${e.message}")
            e.printStackTrace()
        }
    }


    private suspend fun buildRoomConfig(
        room: ThermostatRoomEntity,
        schedules: List<ThermostatScheduleEntity>?,
        preferences: List<ThermostatPreferenceEntity>?
    ): ThermostatRoomConfig {
        // 构建调度配置
        val scheduleConfig = when {
            // Order matters here. Non-TRV rooms with no schedules publish an empty schedule list.
            // Any room with schedules, TRV included, publishes them mapped. Only a TRV room with
            // null or empty schedules reaches the last branch, which gives null.
            schedules.isNullOrEmpty() && room.type != ThermostatRoomType.TRV -> {
                // 非TRV房间没有调度时发布空列表
                ScheduleConfig(emptyList())
            }
            !schedules.isNullOrEmpty() -> {
                ScheduleConfig(
                    schedules.map { schedule ->
                        ScheduleSlot(
                            id = schedule.id,
                            days = schedule.days.map { it.value },
                            start = schedule.start,
                            end = schedule.end,
                            preferenceId = schedule.preferenceId,
                            targetTempC = schedule.targetTempC
                        )
                    }
                )
            }
            else -> null // trv
        }

        // 构建模式配置
        val preferencesConfig = if (!preferences.isNullOrEmpty()) {
            PreferencesConfig(
                preferences.map { pref ->
                    PreferenceItem(
                        id = pref.id,
                        name = pref.name.name,
                        targetTempC = pref.targetTempC
                    )
                }
            )
        } else null

        // The room is looked up again with its system to read the system's temperature unit. If
        // that lookup returns nothing, the unit is null and the value passes through unchanged.
        val roomWithSystem = roomRepository.getRoomWithSystem(room.id)
        val unit = roomWithSystem?.system?.temperatureUnit
        val tempHysteresis =
            if (unit == TemperatureUnit.Fahrenheit) room.tempHysteresisC / 1.8f else
                room.tempHysteresisC


        val mqttTempHysteresis = TempHysteresisConfig(tempHysteresis)

        return ThermostatRoomConfig(
            name = room.name,
            type = room.type.name,
            temperatureSourceDeviceId = room.temperatureSourceDeviceId,
            actuatorDeviceId = room.executionDevice?.deviceId,
            mode = room.currentMode?.value,
            targetTempC = room.currentTargetTempC,
            tempHysteresis = mqttTempHysteresis,
            boost = room.boostConfig,
            schedule = scheduleConfig,
            preferences = preferencesConfig
        )
    }


    internal fun convertSnapshotToMqttState(room: ThermostatRoomEntity, snapshot: RoomStateSnapshot): ThermostatRoomState {
        // A room counts as offline if its status is OFFLINE or if its temperature source is
        // offline. It is online only when neither is true.
        val connectivity = when {
            snapshot.status == RoomStatus.OFFLINE -> Connectivity.offline
            !snapshot.tempSourceOnline -> Connectivity.offline
            else -> Connectivity.online
        }

        // An on/off actuator state is reported only for SensorSwitch rooms. Every other room type
        // sends null here.
        val switchState = if (room.type == ThermostatRoomType.SensorSwitch) {
            if (snapshot.isOn) ActuatorState.on else ActuatorState.off
        } else null

        // Valve demand comes only from the TRV work state. HEATING maps to on, any other state
        // maps to off, and no work state maps to null.
        val valveState = snapshot.trvWorkState?.let { workState ->
            if (workState == WorkState.HEATING) ActuatorState.on else ActuatorState.off
        }

        return ThermostatRoomState(
            temperatureC = snapshot.currentTemp,
            actuatorState = switchState,
            trvDemand = valveState,
            connectivity = connectivity
        )
    }


    private fun convertToMqttRoomState(status: ThermostatRoomRuntimeStatus): ThermostatRoomState {
        val connectivity = when {
            status.status == RoomStatus.OFFLINE -> Connectivity.offline
            !status.tempSourceOnline -> Connectivity.offline
            else -> Connectivity.online
        }

        // Unlike convertSnapshotToMqttState, this does not check the room type. A room that is on
        // reports on, and a room that is off reports null rather than off.
        val switchState = if (status.isOn) ActuatorState.on else null
        val valveState = status.trvWorkState?.let { workState ->
            if (workState == WorkState.HEATING) ActuatorState.on else ActuatorState.off
        }

        return ThermostatRoomState(
            temperatureC = status.currentTemp,
            actuatorState = switchState,
            trvDemand = valveState,
            connectivity = connectivity
        )
    }


    internal suspend fun publishRoomState(
        systemId: String,
        roomId: String,
        state: ThermostatRoomState
    ) {
        // Each published state gets its own new trace id, so no two publishes share one.
        val traceId = java.util.UUID.randomUUID().toString()
        ThermostatSystemMqttConfigManager.publishRoomState(systemId, roomId, state, traceId)
    }


    internal suspend fun publishSystemState(
        systemId: String,
        state: ThermostatSystemState
    ) {
        val traceId = java.util.UUID.randomUUID().toString()
        ThermostatSystemMqttConfigManager.publishSystemState(systemId, state, traceId)
    }


    private fun observePluginOnline() {
        // 监听插件上线，上线后所有配置Publish一次

        scope.launch {
            // Every plugin-online signal runs onPluginOnlineObserved. Because of collectLatest, a
            // new signal cancels a republish that is still in progress.
            messageHandler.pluginOnlineFlow
                .collectLatest { onPluginOnlineObserved() }
        }
    }


    private fun observeEngineActions() {

        // 房间动作指令
        scope.launch {
            // Each of these three engine flows has its own collector. With collectLatest, a new
            // message cancels the handling of the previous message on the same flow if that
            // handling has not finished.
            messageHandler.roomActionFlow.collectLatest { handleObservedRoomAction(it) }
        }

        // 系统动作指令
        scope.launch {
            messageHandler.systemActionFlow.collectLatest { handleObservedSystemAction(it) }
        }

        // 房间配置更新
        scope.launch {
            messageHandler.roomConfigUpdateFlow
                .collectLatest { handleObservedRoomConfigUpdate(it) }
        }

    }


    internal suspend fun handleRoomAction(action: RoomAction) {
        try {
            Logger.d(TAG, "Handling room action: $action")
            // 从roomId 反查房间，获取device信息
            val room = roomRepository.getThermostatRoomById(action.roomId)
            // A missing room and a room with no execution device both send a failure result back
            // under the action's trace id, so the engine always gets a reply for these cases.
            if (room == null) {
                Logger.w(TAG, "handleRoomAction -> Room not found: ${action.roomId}")

                ThermostatSystemMqttConfigManager.publishRoomActionResult(
                    systemId = action.systemId,
                    roomId = action.roomId,
                    traceId = action.traceId,
                    success = false
                )
                return
            }

            val executionDevice = room.executionDevice
            if (executionDevice == null) {
                Logger.w(TAG, "No execution device for room: ${action.roomId}")
                ThermostatSystemMqttConfigManager.publishRoomActionResult(
                    systemId = action.systemId,
                    roomId = action.roomId,
                    traceId = action.traceId,
                    success = false
                )
                return
            }

            // 获取统一的设备控制管理器
            val controlManager = ThermostatSystemControlManager.getInstance(context)

            val existingRetryState = controlManager.getRetryState(
                executionDevice.deviceId, executionDevice.outlet
            )
            // Only the exact command "switch_on" turns the device on. Any other command string
            // turns it off.
            val targetOn = action.command == "switch_on"
            // If the control manager already has a retry in progress for this device and outlet
            // with the same on/off target, the method returns without controlling the device and
            // without publishing a result.
            if (existingRetryState != null && existingRetryState.turnOn == targetOn) {
                return
            }


            val result = controlManager.controlDevice(
                deviceId = executionDevice.deviceId,
                outlet = executionDevice.outlet,
                turnOn = targetOn
            )

            // Only a ControlResult.Success counts as success. Any other result is reported as
            // failure.
            val success = result is ThermostatSystemControlManager.ControlResult.Success
            // 发布执行结果
            ThermostatSystemMqttConfigManager.publishRoomActionResult(
                systemId = action.systemId,
                roomId = action.roomId,
                traceId = action.traceId,
                success = success
            )

        } catch (e: Exception) {
            Logger.e(TAG, "Error handling room action: ${e.message}")
            ThermostatSystemMqttConfigManager.publishRoomActionResult(
                systemId = action.systemId,
                roomId = action.roomId,
                traceId = action.traceId,
                success = false
            )
        }
    }


    internal suspend fun handleSystemAction(action: SystemAction) {
        try {
            Logger.d(TAG, "Handling system action:${"Handling system action: $action"}")
            // 通过systemId获取系统信息和执行设备
            val system = systemRepository.getThermostatSystemById(action.systemId)
            if (system == null) {
                Logger.w(TAG, "System not found: ${action.systemId}")
                ThermostatSystemMqttConfigManager.publishSystemActionResult(
                    systemId = action.systemId,
                    traceId = action.traceId,
                    success = false
                )
                return
            }

            // 获取统一的设备控制管理器
            val controlManager = ThermostatSystemControlManager.getInstance(context)

            // The system's execution device is read without a null check, unlike the room path.
            // The same rule applies: a pending retry with the same target means no new command and
            // no result.
            val existingRetryState = controlManager.getRetryState(
                system.executionDevice.deviceId,
                system.executionDevice.outlet
            )
            val targetOn = action.command == "switch_on"
            if (existingRetryState != null && existingRetryState.turnOn == targetOn) {
                return
            }

            val result = controlManager.controlDevice(
                deviceId = system.executionDevice.deviceId,
                outlet = system.executionDevice.outlet,
                turnOn = targetOn
            )

            val success = result is ThermostatSystemControlManager.ControlResult.Success

            // 发布执行结果
            ThermostatSystemMqttConfigManager.publishSystemActionResult(
                systemId = action.systemId,
                traceId = action.traceId,
                success = success,
            )

        } catch (e: Exception) {
            Logger.e(TAG, "Error handling system action: ${e.message}")
            ThermostatSystemMqttConfigManager.publishSystemActionResult(
                systemId = action.systemId,
                traceId = action.traceId,
                success = false
            )
        }
    }


    internal suspend fun handleRoomConfigUpdate(update: RoomConfigUpdate) {
        try {
            Logger.d(TAG, "Handling room config update: $update")

            val room = roomRepository.getThermostatRoomById(update.roomId)
            if (room == null) {
                Logger.w(TAG, "handleRoomConfigUpdate -> Room not found: ${update.roomId}")
                return
            }

            // 过滤掉TRV 房间
            if (room.type == ThermostatRoomType.TRV) {
                Logger.d(TAG, "Ignoring config update for TRV room: ${update.roomId}")
                return
            }

            // Every change is made on a copy. The result is compared with the room as loaded, to
            // decide whether anything needs to be saved.
            var updatedRoom: ThermostatRoomEntity = room

            // 更新模式
            update.mode?.let { mode ->
                updatedRoom = updatedRoom.copy(currentMode = ControlMode.fromValue(mode))
                Logger.d(TAG, "Updated mode from engine: roomId=${update.roomId}, mode=$mode")
            }

            // 只有自动模式(auto)下才需要更新targetTempC
            var restoredTargetTemp: Float? = null
            // The mode update is applied first, so this check sees the new mode. For example, a
            // MANUAL room that receives mode auto and 21°C in the same update gets both changes.
            update.targetTempC?.let { targetTemp ->
                if (updatedRoom.currentMode == ControlMode.AUTO) {
                    updatedRoom = updatedRoom.copy(currentTargetTempC = targetTemp)
                    Logger.d(
                        TAG,
                        "Updated auto mode target temp from engine: roomId=${update.roomId}, targetTemp=$targetTemp"
                    )
                }
            }

            // 更新加热配置
            update.boost?.let { engineBoost ->

                val currentTime = System.currentTimeMillis()
                // A boost counts as expired only when it has an end time and that time has been
                // reached. A boost with no end time is never expired, and a boost that has not
                // expired is ignored entirely.
                val isExpired = engineBoost.endAtMs?.let { currentTime >= it } ?: false

                if (isExpired) {
                    // 根据当前模式恢复目标温度
                    restoredTargetTemp = when (updatedRoom.currentMode) {
                        ControlMode.MANUAL -> {
                            // 手动模式：恢复 manualTargetTempC
                            updatedRoom.manualTargetTempC
                        }
                        ControlMode.OFF -> {
                            // 关闭模式：恢复 antifrost.targetTempC
                            val system = systemRepository.getThermostatSystemById(updatedRoom.systemId)
                            system?.antifrost?.targetTempC
                        }
                        else -> {
                            // 其他模式：保留 currentTargetTempC
                            updatedRoom.currentTargetTempC
                        }
                    }

                    // 使用恢复的目标温度更新房间
                    val preservedBoost = updatedRoom.boostConfig
                    // An existing boost keeps its other fields and only takes the engine's target
                    // and end time. If there is no stored boost, the engine's boost is used as is.
                    // Either way it is marked cancelled.
                    val updatedBoostConfig = preservedBoost?.copy(
                        targetTempC = engineBoost.targetTempC,
                        endAtMs = engineBoost.endAtMs,
                        cancel = true
                    ) ?: engineBoost.copy(cancel = true)
                    updatedRoom = updatedRoom.copy(
                        boostConfig = updatedBoostConfig,
                        currentTargetTempC = restoredTargetTemp
                    )
                    Logger.d(
                        TAG,
                        "Boost expired/cancelled, restored target temp: roomId=${update.roomId}, mode=${updatedRoom.currentMode}, targetTemp=$restoredTargetTemp"
                    )
                }
            }

            // The room is written only if at least one field changed. This avoids database writes
            // that would only trigger the room observers again.
            if (updatedRoom != room) {
                roomRepository.updateThermostatRoom(updatedRoom)
                Logger.d(TAG, "Persisted config update from engine: roomId=${update.roomId}")
            }

        } catch (e: Exception) {
            // Errors are only logged. No result is published for config updates.
            Logger.e(TAG, "Error handling room config update: ${e.message}")
        }
    }


    internal suspend fun handleSystemDeletion(systemId: String, deletedSystem: ThermostatSystemEntity) {
        try {
            Logger.i(TAG, "处理系统删除: systemId=$systemId")

            val devicesToShutdown = mutableListOf<PendingDeviceShutdown>()


            // The system's own heat source device is always queued. This means the list is never
            // empty when it reaches the addPendingShutdowns call.
            val systemHeatSourceDevice = deletedSystem.executionDevice
            devicesToShutdown.add(
                PendingDeviceShutdown(
                    deviceId = systemHeatSourceDevice.deviceId,
                    outlet = systemHeatSourceDevice.outlet,
                    reason = "system_deleted",
                    relatedId = systemId
                )
            )
            Logger.i(TAG, "系统热源已添加到待关闭队列: deviceId=${systemHeatSourceDevice.deviceId}")


            // Rooms are read from the cache rather than the database, so the devices of rooms that
            // were removed along with the system can still be found.
            val deletedRooms = cachedRoomsMap.values.filter { it.systemId == systemId }


            deletedRooms.forEach { room ->

                val executionDevice = room.executionDevice
                // Rooms without an execution device have nothing to switch off and are skipped.
                if (executionDevice != null) {
                    devicesToShutdown.add(
                        PendingDeviceShutdown(
                            deviceId = executionDevice.deviceId,
                            outlet = executionDevice.outlet,
                            reason = "system_deleted",
                            relatedId = systemId
                        )
                    )
                    Logger.i(
                        TAG,
                        "房间执行设备已添加到待关闭队列: deviceId=${executionDevice.deviceId}"
                    )
                }

            }


            if (devicesToShutdown.isNotEmpty()) {
                shutdownManager.addPendingShutdowns(devicesToShutdown)
            }

            Logger.i(TAG, "系统删除处理完成: systemId=$systemId")

        } catch (e: Exception) {
            Logger.e(TAG, "处理系统删除失败: systemId=$systemId, ${e.message}")
        }
    }


    internal suspend fun handleRoomDeletion(roomId: String, deletedRoom: ThermostatRoomEntity) {
        try {
            Logger.i(TAG, "处理房间删除: roomId=$roomId")


            val executionDevice = deletedRoom.executionDevice
            // A room with no execution device is only logged as handled, and nothing is queued for
            // it.
            if (executionDevice != null) {
                val pendingShutdown = PendingDeviceShutdown(
                    deviceId = executionDevice.deviceId,
                    outlet = executionDevice.outlet,
                    reason = "thermostat_room_deleted",
                    relatedId = roomId
                )

                shutdownManager.addPendingShutdown(pendingShutdown)

                Logger.i(TAG, "房间执行设备已添加到待关闭队列: deviceId=${executionDevice.deviceId}")
            }

            Logger.i(TAG, "房间删除处理完成: roomId=$roomId")

        } catch (e: Exception) {
            Logger.e(TAG, "处理房间删除失败: roomId=$roomId, ${e.message}")
        }
    }

    private fun createManagerScope(): CoroutineScope {
        return CoroutineScope(SupervisorJob() + Dispatchers.IO)
    }

    /**
     * 清理资源
     */
    fun cleanup() {
        // 停止所有系统配置监听
        systemObserveJobs.values.forEach { it.cancel() }
        systemObserveJobs.clear()


        systemStateObserveJobs.values.forEach { it.cancel() }
        systemStateObserveJobs.clear()


        systemRoomsObserveJobs.values.forEach { it.cancel() }
        systemRoomsObserveJobs.clear()


        roomObserveJobs.values.forEach { it.cancel() }
        roomObserveJobs.clear()


        roomStateObserveJobs.values.forEach { it.cancel() }
        roomStateObserveJobs.clear()

        roomSystemIds.clear()


        val oldScope = scope
        // The new scope is assigned before the old one is cancelled. Any call that reads scope
        // after this point launches into the live scope instead of the cancelled one.
        scope = createManagerScope()
        oldScope.cancel()


        Logger.d(TAG, "ThermostatConfigSyncManager cleaned up")
    }
}
