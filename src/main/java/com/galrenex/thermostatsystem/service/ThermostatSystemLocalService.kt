/*
 * Acts as the single local backend for thermostat systems. It reads and writes systems, rooms,
 * preferences and schedules through DAOs of one database, builds candidate device lists, exposes
 * change and runtime-status flows, and routes app protocol requests to a lazily built protocol
 * manager. Each write method runs through logChange and inside writeMutex, and multi-table writes
 * also run inside db.withTransaction, so snapshot reads, which take the same mutex, see a write
 * either fully applied or not at all. For rooms of type TRV, mode, target temperature and boost
 * calls become device commands sent through OperatorUtil; other rooms get their stored entity
 * updated. Device id rewrites are serialized by a separate deviceIdSyncMutex, and schedule imports
 * bump an in-memory per-room version that snapshots report.
 */
package com.galrenex.thermostatsystem.service

import android.content.Context
import androidx.room.withTransaction
import com.galrenex.common.db.AppDatabase
import com.galrenex.common.db.dao.ThermostatPreferenceDao
import com.galrenex.common.db.dao.ThermostatRoomDao
import com.galrenex.common.db.dao.ThermostatScheduleDao
import com.galrenex.common.db.dao.ThermostatSystemDao
import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.db.entity.ThermostatPreferenceEntity
import com.galrenex.common.db.entity.ThermostatRoomEntity
import com.galrenex.common.db.entity.ThermostatRoomWithPreferencesAndSchedules
import com.galrenex.common.db.entity.ThermostatScheduleEntity
import com.galrenex.common.db.entity.ThermostatSystemEntity
import com.galrenex.common.log.Logger
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.model.BoostConfig
import com.galrenex.common.model.ControlMode
import com.galrenex.common.model.ExecutionDevice
import com.galrenex.common.model.Preference
import com.galrenex.common.model.Schedule
import com.galrenex.common.model.ThermostatRoomRuntimeStatus
import com.galrenex.common.model.ThermostatRoomType
import com.galrenex.common.model.ThermostatRules
import com.galrenex.common.model.ThermostatSystemCapabilities
import com.galrenex.common.model.WorkMode
import com.galrenex.common.protocol.functions.MultiSwitchFunction
import com.galrenex.common.protocol.functions.SeparationsFunction
import com.galrenex.common.protocol.functions.SwitchFunction
import com.galrenex.common.protocol.functions.TargetTemperatureFunction
import com.galrenex.common.protocol.functions.WorkModeFunction
import com.galrenex.common.repository.ChannelNameRepository
import com.galrenex.common.repository.DeviceRepository
import com.galrenex.common.service_manager.IThermostatSystemService
import com.galrenex.common.service_manager.ThermostatChangeSource
import com.galrenex.common.service_manager.ThermostatImportSchedulesInput
import com.galrenex.common.service_manager.ThermostatOfflineDevice
import com.galrenex.common.service_manager.ThermostatOfflineDeviceRegistry
import com.galrenex.common.service_manager.ThermostatRoomInput
import com.galrenex.common.service_manager.ThermostatSystemInput
import com.galrenex.common.service_manager.ThermostatSystemRuntimeStatus
import com.galrenex.common.service_manager.ThermostatSystemSnapshot
import com.galrenex.common.service_manager.ThermostatTrvBoostOperationException
import com.galrenex.common.service_manager.ThermostatTrvBoostSupportSnapshot
import com.galrenex.common.setting_config.UIIDCommonConfig
import com.galrenex.common.utils.OperatorUtil
import com.galrenex.thermostatsystem.manager.ThermostatSystemControlManager
import com.galrenex.thermostatsystem.manager.ThermostatSystemStatusManager
import com.galrenex.thermostatsystem.migration.ThermostatDeviceIdMigration
import com.galrenex.thermostatsystem.validation.ThermostatConfigValidator
import com.google.gson.JsonNull
import java.util.NoSuchElementException
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlin.math.abs
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.json.JSONObject

/**
 * 温控本地服务。
 *
 * 通过 IThermostatSystemService 接口对其他模块提供温控配置与运行态查询。
 */
class ThermostatSystemLocalService private constructor(
    private val context: Context
) : IThermostatSystemService {

    /**
     * Holds the process-wide instance, created with double-checked locking.
     */
    companion object {
        private const val TAG = "ThermostatLocalService"

        /**
         * Volatile so a thread taking the unlocked fast path in getInstance sees a fully assigned
         * instance.
         */
        @Volatile
        private var instance: ThermostatSystemLocalService? = null

        /**
         * The first null check skips locking once the instance exists, and the second check inside
         * synchronized stops two racing callers from each building a service. Only the application
         * context is kept, so a short-lived context passed in is not retained.
         */
        fun getInstance(context: Context): ThermostatSystemLocalService {
            return instance ?: synchronized(this) {
                instance ?: ThermostatSystemLocalService(context.applicationContext).also { instance = it }
            }
        }
    }

    /**
     * All DAOs below come from this one database instance, which is why a single
     * db.withTransaction can cover writes across systems, rooms, preferences and schedules.
     */
    private val db = AppDatabase.getInstance(context)
    internal val systemDao = db.thermostatSystemDao()
    internal val roomDao = db.thermostatRoomDao()
    private val preferenceDao = db.thermostatPreferenceDao()
    private val scheduleDao = db.thermostatScheduleDao()
    private val deviceRepository = DeviceRepository.getInstance(context)
    /**
     * Built over the same database and device repository this service writes through, so its
     * occupancy and device checks run against the same data.
     */
    internal val validator = ThermostatConfigValidator(db, deviceRepository = deviceRepository)

    private val statusManager = ThermostatSystemStatusManager.getInstance(context)
    private val controlManager = ThermostatSystemControlManager.getInstance(context)

    /**
     * Created on first use and handed this service plus a candidate provider that wraps it; the
     * first app request, query or cloud event triggers construction.
     */
    private val appProtocolManager by lazy {
        ThermostatAppProtocolManager(
            service = this,
            candidateProvider = ThermostatSystemLocalServiceAppProtocolCandidates(this)
        )
    }
    /**
     * Guards every configuration write and snapshot read, and also the plain
     * scheduleReplaceVersions map, which is only read or changed while this lock is held. kotlinx
     * Mutex is not reentrant, so code already holding it must not call a method that locks it
     * again, such as getConfigSnapshot.
     */
    private val writeMutex = Mutex()

    // 记录每条日程的最新替换请求版本号。
    private val scheduleReplaceVersions = mutableMapOf<String, Long>()

    // deviceId 同步专用串行锁：避免 DeviceIdUpdated 同步和云端重连校正并发执行。
    private val deviceIdSyncMutex = Mutex()
    /**
     * The migration receives writeMutex, so its device id rewrites share the lock that guards this
     * service's writes and reads.
     */
    private val deviceIdMigration = ThermostatDeviceIdMigration(context, db, writeMutex)

    /**
     * 在 deviceIdSyncMutex 内串行执行 deviceId 替换。
     *
     * @return deviceId 迁移的结果
     */
    suspend fun onDeviceIdsUpdated(replacements: Map<String, String>): Boolean {
        // The whole migration runs under deviceIdSyncMutex, so a concurrent onCloudConnected waits
        // until these replacements finish.
        deviceIdSyncMutex.withLock {
            return deviceIdMigration.replaceDeviceIds(replacements)
        }
    }

    /**
     * App 云通道重新连接成功后触发的本地数据校正。
     *
     * - deviceId 兜底同步：传入空 replacements 触发一次兜底替换
     * - 读取全量配置快照，交给 syncConfigSnapshotOnCloudConnected
     *
     * @return deviceId 迁移的结果
     */
    suspend fun onCloudConnected(): Boolean {
        // The lock is held across the fallback migration, the snapshot read and the protocol
        // notification, so an id update arriving mid-reconnect waits and cannot interleave.
        deviceIdSyncMutex.withLock {
            // 传空 map 触发兜底替换
            val deviceIdSyncResult = deviceIdMigration.replaceDeviceIds(emptyMap())
            // A failed migration only logs a warning; the sync still runs and the false result is
            // returned to the caller.
            if (!deviceIdSyncResult) {
                Logger.w(TAG, "中央温控器 deviceId 迁移未完成，继续同步当前本地数据")
            }

            // 读取全量配置快照
            val snapshots = getConfigSnapshot()
            syncConfigSnapshotOnCloudConnected(snapshots)
            // Runs after the snapshot read, while deviceIdSyncMutex is still held.
            appProtocolManager.onCloudConnected()
            return deviceIdSyncResult
        }
    }

    private suspend fun syncConfigSnapshotOnCloudConnected(snapshots: List<ThermostatSystemSnapshot>) {
        // 当前不推送快照。
    }

    /**
     * Delegates to the protocol manager and returns its integer result code; the first call builds
     * the manager.
     */
    override suspend fun handleAppThermostatRequest(
        sequence: String,
        action: String,
        payloadJson: String
    ): Int {
        return appProtocolManager.handle(sequence, action, payloadJson)
    }

    /**
     * Delegates read-only requests to the protocol manager, which may return null instead of a
     * map.
     */
    override suspend fun queryAppThermostatRequest(
        sequence: String,
        action: String,
        payloadJson: String
    ): Map<String, Any?>? {
        return appProtocolManager.query(sequence, action, payloadJson)
    }

    /**
     * Not a suspend function and takes neither mutex; it only forwards the disconnect to the
     * protocol manager.
     */
    override fun onAppThermostatCloudDisconnected() {
        appProtocolManager.onCloudDisconnected()
    }

    /**
     * 生成温控设备候选列表，过滤已被其他温区或配置绑定的设备
     */
    suspend fun getThermostatCandidates(payload: JSONObject): Map<String, Any?> {
        // optString gives an empty string for a missing key, so anything other than exactly
        // "system" or "room" fails here with IllegalStateException.
        val target = payload.optString("target")
            .takeIf { it == "system" || it == "room" }
            ?: error("invalid candidate target")
        // An absent key, an explicit JSON null or a blank string all give a null systemId; the
        // isNull check keeps a JSON null from being read as text.
        val systemId = if (payload.has("systemId") && !payload.isNull("systemId")) {
            payload.optString("systemId").takeIf { it.isNotBlank() }
        } else {
            null
        }
        // Same rules as systemId: absent, JSON null or blank means no roomId.
        val roomId = if (payload.has("roomId") && !payload.isNull("roomId")) {
            payload.optString("roomId").takeIf { it.isNotBlank() }
        } else {
            null
        }
        // For example, target "system" with roomId "r1" fails the first check, and target "room"
        // with roomId "r1" but no systemId fails the second; both throw IllegalArgumentException.
        require(target == "room" || roomId == null) { "system target cannot contain roomId" }
        require(roomId == null || systemId != null) { "roomId requires systemId" }

        Logger.d(TAG, "开始生成温控候选设备：target=$target，systemId=${systemId ?: "new"}，roomId=${roomId ?: "new"}")

        // 读取完整配置快照，用于确定当前编辑的 target 和作用域（systemId / roomId）。
        val configSnapshot = getConfigSnapshot()

        // 校验正在编辑的系统与房间存在
        val currentSystem = if (systemId != null) {
            // A named system that is missing from the snapshot fails the request instead of being
            // treated as new.
            configSnapshot.find { it.system.id == systemId }
                ?: error("system not found")
        } else {
            null
        }
        // The room must exist inside the named system; a room id that belongs to another system
        // also fails.
        if (roomId != null && (currentSystem == null || currentSystem.rooms.none { it.room.id == roomId })) {
            error("room not found")
        }

        // Collects the keys of every bound execution device except the binding of the target being
        // edited, so its current device stays selectable. For example, editing room R1 skips R1's
        // own device but still counts its system's device. A new system or room has a null id that
        // matches no stored id, so every binding counts.
        val occupiedDeviceIds = configSnapshot.flatMap { snapshot ->
            buildList {
                if (!(target == "system" && snapshot.system.id == systemId)) {
                    add(ThermostatRules.executionDeviceKey(snapshot.system.executionDevice))
                }
                snapshot.rooms.forEach { room ->
                    if (!(target == "room" && room.room.id == roomId)) {
                        room.room.executionDevice?.let { add(ThermostatRules.executionDeviceKey(it)) }
                    }
                }
            }
        }.toSet()

        // 获取所有 TRV 房间关联的温度源，用于从 trvSources 中排除
        val allRooms = configSnapshot.flatMap { it.rooms }
        // TRV rooms other than the one being edited; their temperature source devices are taken
        // and must not be offered again as TRV sources.
        val trvRooms = allRooms.filter { room ->
            room.room.type == ThermostatRoomType.TRV &&
            !(target == "room" && room.room.id == roomId)
        }
        // For a TRV room the temperature source id is the TRV device itself, so this set holds TRV
        // device ids already bound elsewhere.
        val claimedTemperatureSourceIds = trvRooms.map { it.room.temperatureSourceDeviceId }.toSet()

        val allDevices = deviceRepository.getScreenListAllDevices()
        // Temperature sources are not checked for occupancy; each device with a temperature uiid
        // is returned with its current online flag.
        val temperatureSources = allDevices
            .filter { ThermostatSystemCapabilities.isTempUiid(it.uiId) }
            .map { device ->
                mapOf(
                    "deviceId" to device.deviceId,
                    "uiid" to device.uiId,
                    "name" to device.name,
                    "online" to DeviceStatusManager.isDeviceOnline(device.deviceId),
                    "support" to true,
                )
            }

        // TRV candidates are TRV-uiid devices minus those already claimed, so the room being
        // edited can keep its own TRV.
        val trvSources = allDevices
            .filter { ThermostatSystemCapabilities.isTrvUiid(it.uiId) }
            // 已被其他 TRV 房间用作温度源的设备不返回候选。
            .filter { it.deviceId !in claimedTemperatureSourceIds }
            .map { device ->
                mapOf(
                    "deviceId" to device.deviceId,
                    "uiid" to device.uiId,
                    "name" to device.name,
                    "online" to DeviceStatusManager.isDeviceOnline(device.deviceId),
                    "support" to true,
                )
            }

        // A device is offered only if its uiid protocol is a SwitchFunction that accepts this
        // device as an execution device; other protocols are dropped by returning null from
        // mapNotNull.
        val executionDevices = allDevices
            .filter { ThermostatSystemCapabilities.isExecUiid(it.uiId) }
            .mapNotNull { device ->
                val uiidProtocol = UIIDCommonConfig.createProtocol(device.uiId)
                val switchProtocol = uiidProtocol as? SwitchFunction ?: return@mapNotNull null
                if (!switchProtocol.isSupportThermostatSystemExecDevice(device.deviceId)) {
                    return@mapNotNull null
                }

                val multiSwitchProtocol = switchProtocol as? MultiSwitchFunction
                // Protocols without multi-switch support are handled as one channel at index 0.
                val switchCount = multiSwitchProtocol?.getSwitchCount(device.deviceId) ?: 1
                // An outlet survives when the protocol supports it, relay separation is off for it
                // and its execution key is not occupied. For example, on a three-channel device
                // with outlet 1 bound elsewhere and outlet 2 separated, only outlet 0 is returned.
                val outlets = (0 until switchCount).filter { outlet ->
                    val outletSupported = multiSwitchProtocol == null ||
                        multiSwitchProtocol.isOutletSupportThermostatSystemExecDevice(device.deviceId, outlet)
                    // Separation is only checked for a supported outlet on a multi-switch protocol
                    // whose protocol also implements SeparationsFunction; otherwise the channel
                    // counts as not separated.
                    val isChannelSeparated = outletSupported && multiSwitchProtocol != null &&
                        (switchProtocol as? SeparationsFunction)
                            ?.isRelaySeparationEnabledForDevice(device.deviceId, outlet) == true
                    // Single-switch candidates use a null outlet, so their key has the same shape
                    // as a stored single-channel binding and the occupancy test compares like with
                    // like.
                    val candidate = ExecutionDevice(
                        deviceId = device.deviceId,
                        outlet = outlet.takeIf { multiSwitchProtocol != null },
                    )
                    outletSupported &&
                        !isChannelSeparated &&
                        ThermostatRules.executionDeviceKey(candidate) !in occupiedDeviceIds
                }.map { outlet ->
                    // 单开协议自身就是可执行单元，不需要也不能被 channel name 兜底命名。
                    // 多开设备没有通道名时回退为 `Channel N`（N 从 1 开始）。
                    val channelName = if (multiSwitchProtocol == null) {
                        device.name
                    } else {
                        ChannelNameRepository.getInstance(context).getChannelName(device.deviceId, outlet)
                            ?: "Channel ${outlet + 1}"
                    }
                    // Single-switch devices report outlet as Gson's JsonNull and multi-switch
                    // devices report the zero-based index, matching the outlet stored in their
                    // execution key.
                    linkedMapOf<String, Any?>(
                        "outlet" to if (multiSwitchProtocol == null) JsonNull.INSTANCE else outlet,
                        "name" to channelName,
                        "support" to true,
                    )
                }
                // A device whose channels are all unsupported, separated or occupied is left out
                // entirely instead of being listed with no outlets.
                if (outlets.isEmpty()) return@mapNotNull null
                linkedMapOf<String, Any?>(
                    "deviceId" to device.deviceId,
                    "uiid" to device.uiId,
                    "name" to device.name,
                    "channelCount" to switchCount,
                    "online" to DeviceStatusManager.isDeviceOnline(device.deviceId),
                    "support" to true,
                    "outlets" to outlets,
                )
            }

        // Echoes the request scope back, using JsonNull for absent ids so both keys are always
        // present in the map.
        val contextMap = linkedMapOf<String, Any?>(
            "target" to target,
            "systemId" to (systemId ?: JsonNull.INSTANCE),
            "roomId" to (roomId ?: JsonNull.INSTANCE),
        )
        Logger.d(
            TAG,
            "温控候选设备生成完成：temperatureSources=${temperatureSources.size}，trvSources=${trvSources.size}，executionDevices=${executionDevices.size}",
        )
        // linkedMapOf keeps keys in insertion order: context first, then the three candidate
        // lists.
        return linkedMapOf(
            "context" to contextMap,
            "temperatureSources" to temperatureSources,
            "trvSources" to trvSources,
            "executionDevices" to executionDevices,
        )
    }

    /**
     * 温控配置表变化或 TRV 相关设备变化时发出信号。
     */
    override fun observeConfigChanges(): Flow<Unit> {
        // Watches the four configuration tables; emitInitialState makes the first collection emit
        // at once, and table names are mapped to Unit because callers re-read the whole snapshot
        // anyway.
        val configTableChanges = db.invalidationTracker.createFlow(
            "thermostat_systems",
            "thermostat_rooms",
            "thermostat_preferences",
            "thermostat_schedules",
            emitInitialState = true,
        ).map { }
        // Either source can fire on its own, so collectors may get several signals for one logical
        // change and should treat each as a reason to re-read.
        return merge(
            configTableChanges,
            observeTrvBoostConfigChanges(),
        )
    }

    /**
     * 监听设备列表中 TRV 设备集合的变化，作为重新读取配置快照的触发信号。
     */
    private fun observeTrvBoostConfigChanges(): Flow<Unit> {
        // A change in the set of TRV devices, or in the boost support a TRV reports, triggers a config re-read.
        return TrvBoostDevicesFlow(deviceRepository.getAllDevicesFlow())
            .distinctUntilChanged()
            .transformLatest(ThermostatSystemLocalServiceTrvBoostFlow())
    }

    /**
     * 观察指定房间的运行态。
     */
    override fun observeRoomRuntimeStatus(roomId: String): Flow<ThermostatRoomRuntimeStatus> {
        // Pure delegation to the status manager; this service adds no filtering.
        return statusManager.observeRoomRuntimeStatus(roomId)
    }

    /**
     * Runs under writeMutex so it never reads between the statements of a write. An unknown
     * systemId gives an empty list, not an error, and a null systemId returns every system.
     */
    override suspend fun getConfigSnapshot(systemId: String?): List<ThermostatSystemSnapshot> = writeMutex.withLock {
        val systems = when {
            systemId == null -> systemDao.getAllSystems()
            else -> systemDao.getSystemById(systemId)?.let { listOf(it) } ?: emptyList()
        }
        // 一次性批量加载所有相关房间，避免每个 system 单独查询（N+1）
        val roomsBySystem = when {
            // One query loads rooms for all systems and groups them by system id; in the
            // single-system case the map has exactly one key.
            systemId == null -> roomDao.getAllRoomsWithSchedulesAndPreferences().groupBy { it.room.systemId }
            else -> mapOf(systemId to roomDao.getRoomsWithSchedulesAndPreferencesBySystemId(systemId))
        }
        systems.map { system ->
            val rooms = roomsBySystem[system.id].orEmpty()
                .map { aggregated ->
                    val room = aggregated.room
                    // Replaces the stored boost config for TRV rooms with one read from the device
                    // protocol; other rooms keep their stored value. This does device lookups
                    // while writeMutex is held.
                    val resolvedBoostConfig = resolveBoostConfig(room)
                    aggregated.copy(
                        room = room.copy(
                            boostConfig = resolvedBoostConfig,
                        ),
                    )
                }
            // Rooms that were never imported report version 0; each import raises its room's
            // version by one.
            val versions = rooms.associate { it.room.id to (scheduleReplaceVersions[it.room.id] ?: 0L) }
            ThermostatSystemSnapshot(
                system = system,
                rooms = rooms,
                scheduleReplaceVersions = versions,
            )
        }
    }

    /**
     * Maps each TRV device id to whether its protocol reports boost support; devices whose
     * protocol is not a WorkModeFunction map to false.
     */
    override suspend fun getTrvBoostSupportSnapshot(): ThermostatTrvBoostSupportSnapshot = writeMutex.withLock {
        val trvDevices = deviceRepository.getAllDevices()
            .filter { device -> ThermostatSystemCapabilities.trvUiids.contains(device.uiId) }
        ThermostatTrvBoostSupportSnapshot(
            trvDevices.associate { device ->
                device.deviceId to resolveTrvBoostSupport(device.deviceId, device.uiId)
            },
        )
    }

    /**
     * Each execution status from the status manager is turned into system runtime status by the
     * collector, which emits into this flow for the given system.
     */
    override fun observeSystemRuntimeStatus(systemId: String): Flow<ThermostatSystemRuntimeStatus> = flow {
        statusManager.observeSystemExecStatus(systemId).collect(ThermostatSystemLocalServiceStatusCollector(this, systemId))
    }

    /**
     * Returns the registry's flow as is, without copying or filtering.
     */
    override fun observeOfflineDevices(): Flow<List<ThermostatOfflineDevice>> {
        return ThermostatOfflineDeviceRegistry.devices
    }

  // Validates the input and rooms, checks for conflicts, and stores the new system
  // inside the write lock and a database transaction.
  override suspend fun createSystem(
    input: ThermostatSystemInput,
    rooms: List<ThermostatRoomInput>,
    source: ThermostatChangeSource
  ): ThermostatSystemEntity = logChange(
    source,
    "create_system",
    "system=$input, rooms=$rooms"
  ) {
    // Every check below runs before the transaction, so any rejected input leaves the database
    // untouched.
    writeMutex.withLock {
      // A system cannot be created without rooms; an empty list throws IllegalArgumentException.
      require(rooms.isNotEmpty()) { "At least one room is required" }
      validator.validateSystemInput(input)
      // Uses <= because these are all the rooms of a new system, while createRoom uses < against
      // the rooms already stored.
      require(rooms.size <= ThermostatRules.MAX_ROOM_COUNT) { "Room count limit exceeded" }
      // Creation fails once five systems exist, so at most five can be stored.
      require(systemDao.getAllSystems().size < 5) { "System count limit exceeded" }
      // The id is always a fresh UUID; any id in the input is ignored, and the name is trimmed.
      val system = ThermostatSystemEntity(
        id = UUID.randomUUID().toString(),
        name = input.name.trim(),
        temperatureUnit = input.temperatureUnit,
        antifrost = input.antifrost,
        executionDevice = input.executionDevice
      )
      // Each room is attached to the new system; its first field is cleared.
      val roomInputs = rooms.map { roomInput -> roomInput.copy(null, system.id) }
      // The system's device plus each room's device, if any; rooms without an execution device add
      // nothing.
      val executionDeviceKeys = buildList {
        add(ThermostatRules.executionDeviceKey(input.executionDevice))
        roomInputs.forEach { roomInput ->
          roomInput.executionDevice?.let { ThermostatRules.executionDeviceKey(it) }?.let { add(it) }
        }
      }
      // Rejects a device used twice inside the request itself. For example, a system on D:0 and a
      // room on D:0 give keys [D:0, D:0], whose distinct size 1 differs from 2, so this throws.
      require(executionDeviceKeys.distinct().size == executionDeviceKeys.size) { "Execution device occupied" }
      // Preference ids come from the client and must be unique across all rooms of the new system,
      // not just within one room.
      val preferenceIds = roomInputs.flatMap { roomInput -> roomInput.preferences.map { it.id } }
      require(preferenceIds.distinct().size == preferenceIds.size) { "Duplicate preference id" }
      // Two TRV rooms in one request cannot share the same TRV device.
      val trvSources = roomInputs
        .filter { it.type == ThermostatRoomType.TRV }
        .map { it.temperatureSourceDeviceId }
      require(trvSources.distinct().size == trvSources.size) { "TRV source occupied" }
      // Checks the system's own execution device; room devices are checked inside
      // prepareRoomBundle through validateRoomInput.
      validator.validateExecutionDevice(
        deviceId = input.executionDevice.deviceId,
        outlet = input.executionDevice.outlet
      )
      // Occupancy is checked against stored data with nothing excluded, because none of these
      // bindings belong to an existing system or room yet.
      validator.validateExecutionOccupancy(input.executionDevice, null, null)
      roomInputs.forEach { roomInput ->
        validator.validateExecutionOccupancy(roomInput.executionDevice, null, null)
      }
      // Each bundle gets its room UUID, preference entities and fresh schedule ids here, and is
      // validated, before anything is written.
      val bundles = roomInputs.map { roomInput -> prepareRoomBundle(roomInput) }
      // The system row and all bundles are inserted in one transaction, so a failure in any room
      // rolls back the system as well.
      db.withTransaction {
        ThermostatSystemLocalServiceCreateSystemLambda(this@ThermostatSystemLocalService, system, bundles).invoke()
      }
      // Returns the in-memory entity built above, not a row re-read from the database.
      system
    }
  }

    // Validates the input, then stores the new system settings under the write lock.
    override suspend fun updateSystem(
        input: ThermostatSystemInput,
        source: ThermostatChangeSource
    ): ThermostatSystemEntity {
        return logChange(source, "update_system", "systemId=${input.id}, system=$input") {
            writeMutex.withLock {
                // A missing id throws IllegalArgumentException before any lookup.
                val id = requireNotNull(input.id) { "System id is required" }
                validator.validateSystemInput(input)
                // A missing system throws NoSuchElementException, unlike the
                // IllegalArgumentException used for bad input.
                val existing = systemDao.getSystemById(id) ?: throw NoSuchElementException("System not found")
                // The middle argument tells the validator whether the binding is unchanged from
                // the stored one.
                validator.validateExecutionDevice(
                    input.executionDevice.deviceId,
                    input.executionDevice == existing.executionDevice,
                    input.executionDevice.outlet
                )
                // copy keeps the stored id and any fields not named here, and stamps a new
                // updatedAt.
                val updated = existing.copy(
                    name = input.name.trim(),
                    temperatureUnit = input.temperatureUnit,
                    antifrost = input.antifrost,
                    executionDevice = input.executionDevice,
                    updatedAt = System.currentTimeMillis()
                )
                // The system update and any related row changes by UpdateSystemAction run in one
                // transaction with the input and the updated entity.
                db.withTransaction {
                    UpdateSystemAction(this@ThermostatSystemLocalService, input, id, updated).invoke()
                }
                // Returns the entity built before the transaction, not a re-read row.
                updated
            }
        }
    }

    // Deletes the system and drops the schedule versions kept for its rooms.
    override suspend fun deleteSystem(
        systemId: String,
        source: ThermostatChangeSource
    ) {
        logChange(source, "delete_system", "systemId=$systemId") {
            writeMutex.withLock {
                // Fails with NoSuchElementException before any delete when the system does not
                // exist.
                systemDao.getSystemById(systemId) ?: throw NoSuchElementException("System not found")
                // Room ids are read before the system is deleted so their version counters can
                // still be found and dropped afterwards.
                val roomIds = roomDao.getRoomsBySystemId(systemId).map { it.id }
                systemDao.deleteSystem(systemId)
                // Only the in-memory counters are removed here; the database delete is done by the
                // DAO call above.
                roomIds.forEach(scheduleReplaceVersions::remove)
            }
        }
    }

    // ── Room CRUD ─────────────────────────────────────────────────────
    // Room write operations (create, update and delete), each run under the write mutex and logged.

    override suspend fun createRoom(
        input: ThermostatRoomInput,
        source: ThermostatChangeSource
    ): ThermostatRoomEntity = logChange(source, "create_room", "systemId=${input.systemId}, room=$input") {
        writeMutex.withLock {
            // requireNotNull makes a missing system fail with IllegalArgumentException here.
            requireNotNull(systemDao.getSystemById(input.systemId)) { "System not found" }

            val currentRooms = roomDao.getRoomsBySystemId(input.systemId)
            // At most 15 rooms per system
            require(currentRooms.size < ThermostatRules.MAX_ROOM_COUNT) { "Room count limit exceeded" }

            // Clearing the id ensures a client-supplied room id is never used; prepareRoomBundle
            // assigns a new UUID.
            val normalizedInput = input.copy(id = null)
            // The new room's execution device is checked against every stored binding, with no
            // system or room excluded.
            validator.validateExecutionOccupancy(
                normalizedInput.executionDevice,
                null,
                null
            )
            // Validation of the room input and its schedules happens here, outside the
            // transaction, so bad input never opens one.
            val preparedBundle = prepareRoomBundle(normalizedInput)

            // Room, preferences and schedules are inserted in one transaction, room first, so children
            // never reference a missing room and a failed task insert rolls back the whole bundle.
            val room = db.withTransaction {
                ThermostatSystemLocalServiceCreateRoomLambda(this@ThermostatSystemLocalService, preparedBundle).invoke()
            }
            // Returns the room entity from the inserted bundle.
            room
        }
    }

    override suspend fun updateRoom(
        input: ThermostatRoomInput,
        source: ThermostatChangeSource
    ): ThermostatRoomEntity = logChange(
        source,
        "update_room",
        "systemId=${input.systemId}, roomId=${input.id} room=$input"
    ) {
        writeMutex.withLock {
            // A missing id throws IllegalArgumentException, while an unknown id throws
            // NoSuchElementException on the next line.
            val roomId = input.id ?: throw IllegalArgumentException("Room id is required")
            val currentRoom = roomDao.getRoomById(roomId) ?: throw NoSuchElementException("Room not found")
            // A room cannot be moved to another system through this call; a mismatched systemId is
            // rejected.
            require(currentRoom.systemId == input.systemId) { "Room does not belong to system" }
            validator.validateRoomTypeTransition(currentRoom.type, input.type)

            // The sameness flags let the validator treat an unchanged binding differently from a
            // newly chosen one.
            val sameTemperatureSource =
                input.temperatureSourceDeviceId == currentRoom.temperatureSourceDeviceId
            // False when the input has no execution device, even if the stored room has none
            // either.
            val sameExecutionDevice =
                input.executionDevice != null && input.executionDevice == currentRoom.executionDevice
            validator.validateRoomInput(input, false, sameTemperatureSource, sameExecutionDevice)

            // Mode, current and manual targets and boost config are kept from the stored room;
            // only the configured fields and updatedAt change.
            val updatedRoom = currentRoom.copy(
                name = input.name.trim(),
                type = input.type,
                temperatureSourceDeviceId = input.temperatureSourceDeviceId,
                executionDevice = input.executionDevice,
                tempHysteresisC = input.tempHysteresisC,
                targetTempConfig = input.targetTempConfig,
                boostConfig = currentRoom.boostConfig,
                updatedAt = System.currentTimeMillis()
            )

            // UpdateRoomAction receives the input and the updated entity and runs inside one
            // transaction.
            db.withTransaction {
                UpdateRoomAction(this@ThermostatSystemLocalService, input, roomId, updatedRoom).invoke()
            }
            updatedRoom
        }
    }

    override suspend fun deleteRoom(systemId: String, roomId: String, source: ThermostatChangeSource): Unit =
        logChange(source, "delete_room", "systemId=$systemId, roomId=$roomId") {
            writeMutex.withLock {
                // Checks that the room exists and belongs to the system before anything is
                // deleted.
                requireRoom(systemId, roomId)
                roomDao.deleteRoom(roomId)
                // Drops the room's schedule version so a recreated id would start again at 0.
                scheduleReplaceVersions.remove(roomId)
            }
        }

    override suspend fun updatePreference(
        systemId: String,
        roomId: String,
        preference: Preference,
        source: ThermostatChangeSource
    ): ThermostatPreferenceEntity =
        logChange(
            source,
            "update_preference",
            "systemId=$systemId, roomId=$roomId, preference=$preference"
        ) {
            writeMutex.withLock {
                val room = requireRoom(systemId, roomId)
                // TRV rooms reject preferences before any validation or lookup.
                if (room.type == ThermostatRoomType.TRV) {
                    throw IllegalArgumentException("TRV does not support preferences")
                }
                ThermostatRules.validatePreference(preference)
                // Works as an upsert keyed by preference id: a new id inserts, an id owned by this
                // room updates, and an id owned by another room is rejected.
                val existing = preferenceDao.getPreferenceById(preference.id)
                if (existing != null && existing.roomId != room.id) {
                    throw IllegalArgumentException("Preference belongs to another room")
                }
                // Always stamps updatedAt with the current time, for both insert and update.
                preferenceDao.insertOrUpdatePreference(
                    ThermostatPreferenceEntity(
                        id = preference.id,
                        roomId = room.id,
                        name = preference.name,
                        targetTempC = preference.targetTempC,
                        updatedAt = System.currentTimeMillis()
                    )
                )
            }
        }

    override suspend fun deletePreference(
        systemId: String,
        roomId: String,
        preferenceId: String,
        source: ThermostatChangeSource
    ) {
        logChange(
            source,
            "delete_preference",
            "systemId=$systemId, roomId=$roomId, preferenceId=$preferenceId"
        ) {
            writeMutex.withLock {
                val room = requireRoom(systemId, roomId)
                if (room.type == ThermostatRoomType.TRV) {
                    throw IllegalArgumentException("TRV does not support preferences")
                }
                // Fails with NoSuchElementException when the id is unknown and
                // IllegalArgumentException when it belongs to another room.
                val preference = preferenceDao.getPreferenceById(preferenceId)
                    ?: throw NoSuchElementException("Preference not found")
                if (preference.roomId != roomId) {
                    throw IllegalArgumentException("Preference does not belong to room")
                }
                // A preference still referenced by any schedule of this room cannot be deleted, so
                // schedules never point at a missing preference.
                if (scheduleDao.getSchedulesByRoomId(roomId).any { it.preferenceId == preferenceId }) {
                    throw IllegalArgumentException("Preference is used by schedule")
                }
                preferenceDao.deletePreference(preferenceId)
            }
        }
    }

    override suspend fun updateSchedule(
        systemId: String,
        roomId: String,
        schedule: Schedule,
        source: ThermostatChangeSource
    ): ThermostatScheduleEntity {
        return logChange(
            source = source,
            action = "update_schedule",
            details = "systemId=$systemId, roomId=$roomId, schedule=$schedule"
        ) {
            writeMutex.withLock {
                val room = requireRoom(systemId, roomId)
                // require makes the TRV rejection an IllegalArgumentException, the same type
                // updatePreference throws explicitly.
                require(room.type != ThermostatRoomType.TRV) {
                    "TRV does not support schedules"
                }
                val existing = scheduleDao.getSchedulesByRoomId(roomId)
                // A blank id means a new schedule. For example, "  " trims to "", becomes null and
                // gets a fresh UUID, while "s1" must name an existing schedule.
                val targetId = schedule.id.trim().ifEmpty { null }
                val existingSchedule = targetId?.let {
                    // A non-blank id must already exist and belong to this room; ids are never
                    // created from the client value.
                    val target = scheduleDao.getScheduleById(it) ?: throw NoSuchElementException("Schedule not found")
                    require(target.roomId == roomId) { "Schedule belongs to another room" }
                    target
                }
                val entityId = existingSchedule?.id ?: UUID.randomUUID().toString()
                val entity = schedule.copy(id = entityId).toScheduleEntity(roomId)
                // Validates the room's full schedule set with this entity replacing any older row
                // of the same id, so overlaps or limits are checked against the final state.
                validator.validateScheduleBundle(
                    roomId = roomId,
                    schedules = existing.filterNot { it.id == entityId } + entity
                )
                scheduleDao.insertSchedule(entity)
                entity
            }
        }
    }

    override suspend fun deleteSchedule(
        systemId: String,
        roomId: String,
        scheduleId: String,
        source: ThermostatChangeSource
    ) {
        logChange(
            source = source,
            action = "delete_schedule",
            details = "systemId=$systemId, roomId=$roomId, scheduleId=$scheduleId"
        ) {
            writeMutex.withLock {
                val room = requireRoom(systemId, roomId)
                require(room.type != ThermostatRoomType.TRV) {
                    "TRV does not support schedules"
                }
                // An unknown id throws NoSuchElementException; a schedule of another room throws
                // IllegalArgumentException.
                val existing = scheduleDao.getScheduleById(scheduleId) ?: throw NoSuchElementException("Schedule not found")
                require(existing.roomId == roomId) { "Schedule does not belong to room" }
                scheduleDao.deleteSchedule(scheduleId)
            }
        }
    }

        /**
         * Imports a full schedule snapshot for a non-TRV room.
         *
         * The operation validates the replacement bundle before writing, generates new
         * schedule IDs and stores the import to the database in one transaction.
         */
        override suspend fun importSchedules(
            input: ThermostatImportSchedulesInput,
            source: ThermostatChangeSource,
        ): ThermostatRoomWithPreferencesAndSchedules = logChange(
            source = source,
            action = "import_schedules",
            details = "systemId=${input.systemId}, roomId=${input.roomId}, schedules=$input"
        ) { writeMutex.withLock {
                // The room must exist in the given system and must not be a TRV room.
                val room = requireRoom(input.systemId, input.roomId)
                require(room.type != ThermostatRoomType.TRV) { "TRV does not support schedules" }
                // Imported preferences are checked first, on their own, against this room.
                validator.validatePreferences(input.preferences, input.roomId)

                // Client schedule ids are discarded; each imported schedule gets a fresh UUID.
                val replacementSchedules = input.schedules.map { schedule ->
                    schedule.copy(id = UUID.randomUUID().toString()).toScheduleEntity(input.roomId)
                }
                // Schedules may only reference preferences from the imported set, because the
                // room's current preferences are replaced by that set.
                validator.validateScheduleBundle(
                    roomId = input.roomId,
                    schedules = replacementSchedules,
                    validPreferenceIds = input.preferences.map { it.id }.toSet(),
                )

                val replacementPreferences = input.preferences.map { preference ->
                    ThermostatPreferenceEntity(
                        id = preference.id,
                        roomId = input.roomId,
                        name = preference.name,
                        targetTempC = preference.targetTempC,
                    )
                }

                // Old schedules and preferences are removed and the replacements inserted in one
                // transaction, so a failed insert keeps the previous set.
                db.withTransaction {
                    ThermostatSystemLocalServiceImportSchedulesLambda(this@ThermostatSystemLocalService, input, replacementPreferences, replacementSchedules).invoke()
                }
                // The version rises only after the transaction succeeds; for example, a room at 0
                // reports 1 after its first import. A failed import leaves it unchanged.
                scheduleReplaceVersions[input.roomId] = (scheduleReplaceVersions[input.roomId] ?: 0L) + 1L

                // Returns the room re-read with its new children, failing with
                // IllegalStateException if the row is gone.
                roomDao.getRoomWithSchedulesAndPreferences(input.roomId)
                    ?: error("Room disappeared after import")
                }
        }

    override suspend fun setRoomMode(
        systemId: String,
        roomId: String,
        mode: ControlMode,
        source: ThermostatChangeSource,
    ): ThermostatRoomEntity = logChange(
        source,
        action = "set_room_mode",
        details = "systemId=$systemId, roomId=$roomId, mode=$mode"
    ) {
            writeMutex.withLock {
                // TRV rooms get a device command and the stored entity is returned unchanged;
                // nothing is written to the database for them.
                val entity = requireRoom(systemId, roomId)
                if (entity.type == ThermostatRoomType.TRV) {
                    setTrvMode(entity, mode)
                    return@withLock entity
                }

                // MANUAL restores the stored manual target, AUTO keeps the current target, and OFF
                // uses the system's antifrost target, which is null when the system or its
                // antifrost is missing.
                val targetTemp = when (mode) {
                    ControlMode.MANUAL -> entity.manualTargetTempC
                    ControlMode.AUTO -> entity.currentTargetTempC
                    ControlMode.OFF -> systemDao.getSystemById(systemId)?.antifrost?.targetTempC
                }
                // Sets mode and target together so the stored target always matches the new mode.
                val updated = entity.copy(currentMode = mode, currentTargetTempC = targetTemp, updatedAt = System.currentTimeMillis())
                roomDao.updateRoom(updated)
                updated
            }

    }

    override suspend fun setManualTargetTemperature(
        systemId: String,
        roomId: String,
        targetTempC: Float,
        source: ThermostatChangeSource,
    ): ThermostatRoomEntity =
        logChange(
            source = source,
            action = "set_manual_target_temperature",
            details = "systemId=$systemId, roomId=$roomId, targetTempC=$targetTempC",
        ) {
            writeMutex.withLock {
                val entity = requireRoom(systemId, roomId)
                // TRV rooms check the value against the device's own range and step and send it as
                // a command; the stored entity is not changed.
                if (entity.type == ThermostatRoomType.TRV) {
                    setTrvTargetTemperature(entity, targetTempC)
                    return@withLock entity
                }
                // Non-TRV rooms use the shared rule check instead of a device range.
                ThermostatRules.requireValidTemperature(targetTempC, "Invalid target temperature")
                // Setting a manual target also switches the room to MANUAL and stores the value as
                // both current and manual target, so a later switch back to MANUAL restores it.
                val updated = entity.copy(
                    currentMode = ControlMode.MANUAL,
                    currentTargetTempC = targetTempC,
                    manualTargetTempC = targetTempC,
                    updatedAt = System.currentTimeMillis(),
                )
                roomDao.updateRoom(updated)
                updated
            }
        }

    override suspend fun startConfiguredBoost(
        systemId: String,
        roomId: String,
        source: ThermostatChangeSource,
    ): ThermostatRoomEntity =
        logChange(
            source = source,
            action = "start_configured_boost",
            details = "systemId=$systemId, roomId=$roomId",
        ) {
            writeMutex.withLock {
                val entity = requireRoom(systemId, roomId)
                // For TRV rooms the duration comes from the device protocol, not from stored
                // config; null fails with IllegalStateException before any command is sent.
                if (entity.type == ThermostatRoomType.TRV) {
                    val durationSeconds = readTrvBoostDuration(entity)
                        ?: error("TRV boost duration unavailable")
                    startTrvBoost(entity, durationSeconds)
                    return@withLock entity
                }
                // Non-TRV rooms need a stored boost config holding both a duration and a target
                // temperature, otherwise IllegalArgumentException.
                val boostConfig = entity.boostConfig ?: throw IllegalArgumentException("Boost config is required")
                val durationSeconds = boostConfig.durationSeconds
                    ?: throw IllegalArgumentException("Boost duration is required")
                val targetTempC = boostConfig.targetTempC
                    ?: throw IllegalArgumentException("Boost target temperature is required")
                startBoostLocked(entity, targetTempC, durationSeconds)
            }
        }

    override suspend fun startBoost(
        systemId: String,
        roomId: String,
        targetTempC: Float?,
        durationSeconds: Long,
        source: ThermostatChangeSource,
    ): ThermostatRoomEntity =
        logChange(
            source = source,
            action = "start_boost",
            details = "systemId=$systemId, roomId=$roomId, targetTempC=$targetTempC, durationSeconds=$durationSeconds",
        ) {
            writeMutex.withLock {
                val entity = requireRoom(systemId, roomId)
                if (entity.type == ThermostatRoomType.TRV) {
                    // The duration is checked here before the TRV path; targetTempC is ignored for
                    // TRV rooms.
                    require(durationSeconds > 0) { "Invalid boost duration" }
                    startTrvBoost(entity, durationSeconds)
                    entity
                } else {
                    // A null target is rejected for non-TRV rooms, since the boost needs one.
                    startBoostLocked(entity, targetTempC ?: throw IllegalArgumentException("Invalid targetTempC"), durationSeconds)
                }
            }
        }

    /**
     * Stores a boost on a non-TRV room. Callers hold [writeMutex].
     */
    private suspend fun startBoostLocked(
        entity: ThermostatRoomEntity,
        targetTempC: Float,
        durationSeconds: Long,
    ): ThermostatRoomEntity {
        // Both checks run before building the entity, so invalid input writes nothing.
        ThermostatRules.requireValidTemperature(targetTempC, "Invalid boost parameters")
        require(durationSeconds > 0) { "Invalid boost parameters" }
        val now = System.currentTimeMillis()
        // The end time is absolute. For example, now = 1_000_000 ms and durationSeconds = 600 give
        // endAtMs = 1_600_000 ms, and the room's current target becomes the boost target.
        val updated = entity.copy(
            boostConfig = BoostConfig(
                targetTempC = targetTempC,
                endAtMs = now + durationSeconds * 1_000L,
                cancel = false,
                durationSeconds = durationSeconds,
            ),
            currentTargetTempC = targetTempC,
            updatedAt = now,
        )
        roomDao.updateRoom(updated)
        return updated
    }

    override suspend fun cancelBoost(systemId: String, roomId: String, source: ThermostatChangeSource): ThermostatRoomEntity = logChange(source, "cancel_boost", "systemId=$systemId, roomId=$roomId") {
        writeMutex.withLock {
            val room = requireRoom(systemId, roomId)
            when (room.type) {
                // TRV rooms are left unchanged in the database; only a device command is sent, and
                // only if the device is in boost mode.
                ThermostatRoomType.TRV -> room.also { cancelTrvBoost(it) }
                else -> {
                    // Target the room falls back to once the boost is cleared.
                    val returnTarget = when (room.currentMode) {
                        ControlMode.MANUAL -> room.manualTargetTempC
                        ControlMode.OFF -> systemDao.getSystemById(systemId)?.antifrost?.targetTempC
                        ControlMode.AUTO, null -> room.currentTargetTempC
                    }
                    // Keeps the existing boost fields and marks them cancelled, or stores a new
                    // cancelled config when none exists, and restores the mode's target
                    // temperature.
                    room.copy(
                        boostConfig = room.boostConfig?.copy(cancel = true)
                            ?: BoostConfig(0f, null, true),
                        currentTargetTempC = returnTarget,
                        updatedAt = System.currentTimeMillis()
                    ).also {
                        roomDao.updateRoom(it)
                    }
                }
            }
        }
    }

    override suspend fun cancelRoomRetry(systemId: String, roomId: String, source: ThermostatChangeSource) {
        logChange(source, "cancel_room_retry", "systemId=$systemId, roomId=$roomId") {
            writeMutex.withLock {
                val room = requireRoom(systemId, roomId)
                // Does nothing when the room has no runtime status or no retry device; otherwise
                // the retry is cancelled for that device and outlet.
                statusManager.getRoomRuntimeStatus(room.id)?.let { state ->
                    state.retryDeviceId?.let { deviceId ->
                        controlManager.cancelRetry(deviceId, state.retryOutlet)
                    }
                }
            }
        }
    }

    /**
     * Wraps each write with a start log line and either a success or a failure line; the result or
     * exception passes through unchanged.
     */
    private suspend fun <T> logChange(
        source: ThermostatChangeSource,
        action: String,
        details: String,
        operation: suspend () -> T
    ): T {
        // A per-call UUID ties the start line to its success or failure line when operations
        // interleave in the log.
        val changeId = UUID.randomUUID().toString()
        Logger.i(
            TAG,
            "thermostat_change event=start changeId=$changeId source=${source.logValue} action=$action $details"
        )
        return try {
            operation().also {
                Logger.i(TAG, "thermostat_change event=success changeId=$changeId source=${source.logValue} action=$action")
            }
        } catch (throwable: Exception) {
            Logger.e(
                TAG,
                "thermostat_change event=failure changeId=$changeId source=${source.logValue} action=$action error=${throwable.javaClass.simpleName} message=${throwable.message}"
            )
            throw throwable
        }
    }

    private fun ExecutionDevice.logValue(): String {
        return deviceId + ":" + (outlet ?: "default")
    }

    private suspend fun prepareRoomBundle(input: ThermostatRoomInput): RoomBundle {
        // Validates the room input before building any entity, so a failed check produces nothing.
        validator.validateRoomInput(input)
        // Every prepared room gets a fresh UUID, whatever id the input carried.
        val roomId = UUID.randomUUID().toString()
        // New rooms start with no boost config.
        val entity = ThermostatRoomEntity(
            id = roomId,
            systemId = input.systemId,
            name = input.name.trim(),
            type = input.type,
            temperatureSourceDeviceId = input.temperatureSourceDeviceId,
            executionDevice = input.executionDevice,
            tempHysteresisC = input.tempHysteresisC,
            targetTempConfig = input.targetTempConfig,
            boostConfig = null
        )
        // Preference ids are taken from the input as they are, so uniqueness across rooms depends
        // on the caller's checks, as in createSystem.
        val preferences = input.preferences.map { preference ->
            ThermostatPreferenceEntity(preference.id, roomId, preference.name, preference.targetTempC)
        }
        // Every schedule gets a fresh id before being bound to the new room.
        val schedules = input.schedules.map { schedule ->
            schedule.copy(id = UUID.randomUUID().toString()).toScheduleEntity(roomId)
        }
        // Schedules may only reference preferences of this same bundle, passed as a LinkedHashSet
        // of their ids.
        validator.validateScheduleBundle(roomId, schedules, preferences.mapTo(LinkedHashSet()) { it.id })
        return RoomBundle(entity, preferences, schedules)
    }

    /**
     * Inserts the room before its preferences and schedules so the children always reference an
     * existing room row; callers run it inside a transaction.
     */
    internal suspend fun insertRoomBundle(bundle: RoomBundle): ThermostatRoomEntity {
        roomDao.insertRoom(bundle.room)
        preferenceDao.insertPreferences(bundle.preferences)
        scheduleDao.insertSchedules(bundle.schedules)
        return bundle.room
    }

    /**
     * Deletes schedules before preferences, since schedules can reference preferences, then
     * inserts in the reverse order. Callers run it inside a transaction so the room is never left
     * without its old or new set.
     */
    internal suspend fun replaceBundleEntities(
        roomId: String,
        preferences: List<ThermostatPreferenceEntity>,
        schedules: List<ThermostatScheduleEntity>,
    ) {
        scheduleDao.deleteSchedulesByRoomId(roomId)
        preferenceDao.deletePreferencesByRoomId(roomId)
        preferenceDao.insertPreferences(preferences)
        scheduleDao.insertSchedules(schedules)
    }

    /**
     * Unknown rooms throw NoSuchElementException, and rooms of another system throw
     * IllegalArgumentException.
     */
    private suspend fun requireRoom(systemId: String, roomId: String): ThermostatRoomEntity {
        val room = roomDao.getRoomById(roomId) ?: throw NoSuchElementException("Room not found")
        if (room.systemId != systemId) throw IllegalArgumentException("Room does not belong to system")
        return room
    }

    // Non-TRV rooms keep their stored boost settings; TRV rooms take the boost duration from the device protocol.
    private suspend fun resolveBoostConfig(room: ThermostatRoomEntity): BoostConfig? {
        if (room.type != ThermostatRoomType.TRV) return room.boostConfig
        // For a TRV room the temperature source id is the TRV device itself; if it is not in the
        // repository the room gets no boost config.
        val trvDevice = deviceRepository.getDeviceById(room.temperatureSourceDeviceId) ?: return null
        val protocol = UIIDCommonConfig.createProtocol(trvDevice.uiId) as? WorkModeFunction ?: return null
        if (!protocol.supportBoostMode(room.temperatureSourceDeviceId)) return null
        // A missing, zero or negative duration counts as unavailable and gives null.
        val boostDurationSeconds = protocol.getBoostDurationSeconds(room.temperatureSourceDeviceId)
            ?.takeIf { it > 0L }
            ?: return null
        // Only the duration is set; the other boost fields stay null.
        return BoostConfig(null, null, null, boostDurationSeconds)
    }

    /**
     * Used for the support snapshot; protocols that are not a WorkModeFunction count as no boost
     * support.
     */
    private fun resolveTrvBoostSupport(deviceId: String, uiId: Int): Boolean {
        val protocol = UIIDCommonConfig.createProtocol(uiId) as? WorkModeFunction ?: return false
        return protocol.supportBoostMode(deviceId)
    }

    /**
     * Looks up the room's TRV device to get its uiid, then applies the online check in the
     * overload below.
     */
    private suspend fun requireTrvProtocol(room: ThermostatRoomEntity): WorkModeFunction {
        if (room.type != ThermostatRoomType.TRV) {
            throw IllegalArgumentException("Room is not TRV")
        }
        val trvDevice = deviceRepository.getDeviceById(room.temperatureSourceDeviceId)
            ?: throw IllegalArgumentException("Device unavailable: ${room.temperatureSourceDeviceId}")
        return requireTrvProtocol(room, trvDevice.uiId)
    }

    /**
     * Only an explicit Offline status is rejected; any other status lets the command go ahead.
     */
    private fun requireTrvProtocol(room: ThermostatRoomEntity, uiId: Int): WorkModeFunction {
        if (room.type != ThermostatRoomType.TRV) {
            throw IllegalArgumentException("Room is not TRV")
        }
        val onlineStatus = DeviceStatusManager.getOnlineStatusByDeviceId(room.temperatureSourceDeviceId)
        if (onlineStatus == DeviceStatusManager.OnlineStatus.Offline) {
            throw IllegalArgumentException("Device unavailable: ${room.temperatureSourceDeviceId}")
        }
        return getTrvProtocol(room, uiId)
    }

    /**
     * Builds the protocol without checking the device's online status; callers that need that
     * check go through requireTrvProtocol.
     */
    private fun getTrvProtocol(room: ThermostatRoomEntity, uiId: Int): WorkModeFunction {
        if (room.type != ThermostatRoomType.TRV) {
            throw IllegalArgumentException("Room is not TRV")
        }
        val function = UIIDCommonConfig.createProtocol(uiId) as? WorkModeFunction
            ?: throw IllegalArgumentException("TRV protocol is unavailable")
        return function
    }

    /**
     * Sends the parameters as one device status change for the room's TRV device.
     */
    private suspend fun sendTrvCommand(
        room: ThermostatRoomEntity,
        params: Map<String, Any?>,
    ) {
        // An empty parameter map means the protocol produced no command, which is treated as an
        // error and never sent.
        if (params.isEmpty()) {
            throw IllegalArgumentException("TRV command is unavailable")
        }
        val result = OperatorUtil.changeDeviceStatus(
            context,
            room.temperatureSourceDeviceId,
            params,
        )
        // Any non-zero result fails the operation and the code is put into the message.
        if (result != 0) {
            throw IllegalArgumentException("TRV device control failed: $result")
        }
    }

    /**
     * Checks the duration, online state, boost support and current work mode in that order, and
     * refuses when boost is already active.
     */
    private suspend fun startTrvBoost(entity: ThermostatRoomEntity, durationSeconds: Long) {
        try {
            require(durationSeconds > 0L) { "Invalid boost duration" }
            val func = requireTrvProtocol(entity)
            require(func.supportBoostMode(entity.temperatureSourceDeviceId)) { "TRV boost is not supported" }
            val workMode = func.getWorkMode(entity.temperatureSourceDeviceId)
                ?: error("TRV work mode unavailable")
            require(workMode != WorkMode.Boost.value) { "Boost is already active" }

            // Duration and mode parameters are merged into one command so both reach the device
            // together; if both maps share a key, the work-mode value wins because it is added
            // last.
            val params = buildMap {
                putAll(func.setBoostDurationParams(entity.temperatureSourceDeviceId, durationSeconds))
                putAll(func.getChangeWorkModeParams(WorkMode.Boost.value))
            }
            sendTrvCommand(entity, params)
        } catch (e: CancellationException) {
            throw e
        } catch (e: ThermostatTrvBoostOperationException) {
            throw e
        } catch (e: Exception) {
            throw ThermostatTrvBoostOperationException(e)
        }
    }

    /**
     * Does nothing when the device is not in boost; otherwise it restores the work mode the device
     * reports as its last one.
     */
    private suspend fun cancelTrvBoost(entity: ThermostatRoomEntity) {
        try {
            val func = requireTrvProtocol(entity)
            val workMode = func.getWorkMode(entity.temperatureSourceDeviceId)
                ?: error("TRV work mode unavailable")
            // Returning early keeps a cancel on a non-boosting TRV from sending any command.
            if (workMode != WorkMode.Boost.value) return

            val lastWorkMode = func.getLastWorkMode(entity.temperatureSourceDeviceId)
                ?: error("TRV last work mode unavailable")
            sendTrvCommand(entity, func.getChangeWorkModeParams(lastWorkMode))
        } catch (e: CancellationException) {
            throw e
        } catch (e: ThermostatTrvBoostOperationException) {
            throw e
        } catch (e: Exception) {
            throw ThermostatTrvBoostOperationException(e)
        }
    }

    private suspend fun setTrvMode(entity: ThermostatRoomEntity, mode: ControlMode) {
        // Unlike the boost methods, errors here are not wrapped and reach the caller as they are.
        val func = requireTrvProtocol(entity)
        // TRV work mode codes: 0 = manual, 1 = off, 2 = auto
        val workModeValue = when (mode) {
            ControlMode.MANUAL -> 0
            ControlMode.OFF -> 1
            ControlMode.AUTO -> 2
        }
        val params = func.getChangeWorkModeParams(workModeValue)
        sendTrvCommand(entity, params)
    }

    private suspend fun setTrvTargetTemperature(
        entity: ThermostatRoomEntity,
        targetTempC: Float
    ) {
        // The TRV protocol must also implement TargetTemperatureFunction, otherwise
        // IllegalArgumentException.
        val func = requireTrvProtocol(entity) as? TargetTemperatureFunction
            ?: throw IllegalArgumentException("TRV target temperature is unavailable")
        // Device limits are divided by the protocol's threshold to get degrees. For example, a raw
        // minimum of 50 with a threshold of 10 gives 5.0.
        val minValue = func.targetTemperatureMinValue(entity.temperatureSourceDeviceId) /
            func.targetTemperatureThreshold
        val maxValue = func.targetTemperatureMaxValue(entity.temperatureSourceDeviceId) /
            func.targetTemperatureThreshold
        require(targetTempC.isFinite()) { "Invalid target temperature" }
        require(targetTempC in minValue..maxValue) { "Invalid target temperature" }
        val step = func.targetTemperatureStep(entity.temperatureSourceDeviceId)
        require(step.isFinite() && step > 0f) { "Invalid target temperature step" }
        // Checks that the target lies on the device step grid. For example, with step 0.5, 21.3
        // rounds to 43 × 0.5 = 21.5, a difference of 0.2, so it is rejected, while 21.5 passes.
        val stepAligned = Math.rint((targetTempC / step).toDouble()).toFloat() * step
        require(abs(stepAligned - targetTempC) < 0.001f) { "Invalid target temperature step" }
        val params = func.getChangeTargetTemperatureParams(targetTempC)
        sendTrvCommand(entity, params)
    }

    /**
     * Goes through requireTrvProtocol, so an offline TRV or a missing device fails here instead of
     * returning null.
     */
    private suspend fun readTrvBoostDuration(entity: ThermostatRoomEntity): Long? {
        val func = requireTrvProtocol(entity)
        return func.getBoostDurationSeconds(entity.temperatureSourceDeviceId)
    }

    /**
     * Copies the schedule fields one to one and binds the schedule to the given room; the id is
     * taken from the receiver, so callers set it first.
     */
    private fun Schedule.toScheduleEntity(roomId: String) = ThermostatScheduleEntity(
        id = id,
        roomId = roomId,
        days = days,
        start = start,
        end = end,
        preferenceId = preferenceId,
        targetTempC = targetTempC
    )

    /**
     * Holds a prepared room with its preferences and schedules, all already bound to the room's
     * new id, for a single insert.
     */
    internal data class RoomBundle(
        val room: ThermostatRoomEntity,
        val preferences: List<ThermostatPreferenceEntity>,
        val schedules: List<ThermostatScheduleEntity>
    )
}

/**
 * 提取 TRV 设备的 ID 集合。
 */
private fun trvBoostDeviceChanges(devices: List<DeviceEntity>): Set<String> {
    // Returns the ids of the TRV-uiid devices as a set, so changes in list order or in non-TRV
    // devices give an equal result.
    return devices
        .filter { ThermostatSystemCapabilities.isTrvUiid(it.uiId) }
        .mapTo(mutableSetOf()) { it.deviceId }
}
