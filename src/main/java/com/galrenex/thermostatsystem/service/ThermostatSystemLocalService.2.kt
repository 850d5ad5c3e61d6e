package com.galrenex.thermostatsystem.service

import android.content.Context

import com.galrenex.common.db.AppDatabase
import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.log.Logger
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.model.ExecutionDevice
import com.galrenex.common.model.ThermostatRoomRuntimeStatus
import com.galrenex.common.model.ThermostatRoomType
import com.galrenex.common.model.ThermostatRules
import com.galrenex.common.model.ThermostatSystemCapabilities
import com.galrenex.common.protocol.functions.MultiSwitchFunction
import com.galrenex.common.protocol.functions.SeparationsFunction
import com.galrenex.common.protocol.functions.SwitchFunction
import com.galrenex.common.repository.ChannelNameRepository
import com.galrenex.common.repository.DeviceRepository
import com.galrenex.common.service_manager.IThermostatSystemService
import com.galrenex.common.setting_config.UIIDCommonConfig
import com.galrenex.thermostatsystem.manager.ThermostatSystemStatusManager
import com.google.gson.JsonNull

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.merge

import org.json.JSONObject

/**
 * 温控本地服务。
 *
 * 通过 IThermostatSystemService 接口对其他模块提供温控配置与运行态查询。
 */
class ThermostatSystemLocalService private constructor(private val context: Context) :
    IThermostatSystemService {

    companion object {
        private const val TAG = "ThermostatLocalService"

        @Volatile
        private var instance: ThermostatSystemLocalService? = null

        /**
         * 获取单例实例
         */
        fun getInstance(context: Context): ThermostatSystemLocalService {
            // Double-checked locking. @Volatile on instance makes the unsynchronised first read
            // see a fully built object.
            return instance ?: synchronized(this) {
                // The application context is stored so the singleton never holds an Activity.
                instance ?: ThermostatSystemLocalService(context.applicationContext).also {
                    instance = it
                }
            }
        }
    }

    private val db = AppDatabase.getInstance(context)
    private val deviceRepository = DeviceRepository.getInstance(context)
    private val statusManager = ThermostatSystemStatusManager.getInstance(context)

    /**
     * 生成温控设备候选列表，过滤已被其他温区或配置绑定的设备
     */
    suspend fun getThermostatCandidates(payload: JSONObject): Map<String, Any?> {
        val target = payload.optString("target")
            .takeIf { it == "system" || it == "room" }
            ?: error("invalid candidate target")
        // A missing, JSON null or blank systemId means a new system. roomId below follows the same
        // rule.
        val systemId = if (payload.has("systemId") && !payload.isNull("systemId")) {
            payload.optString("systemId").takeIf { it.isNotBlank() }
        } else {
            null
        }
        val roomId = if (payload.has("roomId") && !payload.isNull("roomId")) {
            payload.optString("roomId").takeIf { it.isNotBlank() }
        } else {
            null
        }
        // A system target cannot reference a room, and a room can only be addressed inside an
        // existing system. A new room passes with a systemId and a null roomId.
        require(target == "room" || roomId == null) { "system target cannot contain roomId" }
        require(roomId == null || systemId != null) { "roomId requires systemId" }

        Logger.d(TAG, "开始生成温控候选设备：target=$target，systemId=${systemId ?: "new"}，roomId=${roomId ?: "new"}")

        // 读取完整配置快照，用于确定当前编辑的 target 和作用域（systemId / roomId）。
        val configSnapshot = getConfigSnapshot()

        // 校验正在编辑的系统与房间存在
        val currentSystem = if (systemId != null) {
            configSnapshot.find { it.system.id == systemId }
                ?: error("system not found")
        } else {
            null
        }
        // A roomId must belong to the given system, not just exist somewhere in the snapshot.
        if (roomId != null && (currentSystem == null || currentSystem.rooms.none { it.room.id == roomId })) {
            error("room not found")
        }

        // Keys of execution devices bound anywhere in the configuration. The device owned by the
        // scope being edited (the system itself, or the room with roomId) is left out, so its
        // current binding stays selectable.
        val occupiedDeviceIds = configSnapshot.flatMap { snapshot ->
            buildList {
                // With target "system" and systemId null, no system matches, so every system's
                // execution device counts as occupied.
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
        // The room being edited is excluded, so its own temperature source is still returned as a
        // TRV candidate.
        val trvRooms = allRooms.filter { room ->
            room.room.type == ThermostatRoomType.TRV &&
            !(target == "room" && room.room.id == roomId)
        }
        val claimedTemperatureSourceIds = trvRooms.map { it.room.temperatureSourceDeviceId }.toSet()

        val allDevices = deviceRepository.getScreenListAllDevices()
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

        val executionDevices = allDevices
            .filter { ThermostatSystemCapabilities.isExecUiid(it.uiId) }
            .mapNotNull { device ->
                val uiidProtocol = UIIDCommonConfig.createProtocol(device.uiId)
                // Devices whose protocol doesn't implement SwitchFunction, or which report no
                // thermostat execution support, are dropped entirely.
                val switchProtocol = uiidProtocol as? SwitchFunction ?: return@mapNotNull null
                if (!switchProtocol.isSupportThermostatSystemExecDevice(device.deviceId)) {
                    return@mapNotNull null
                }

                val multiSwitchProtocol = switchProtocol as? MultiSwitchFunction
                val switchCount = multiSwitchProtocol?.getSwitchCount(device.deviceId) ?: 1
                // Each multi-switch outlet is kept only if the outlet is supported, relay
                // separation is off for that outlet, and its key isn't already bound. A
                // single-switch protocol gets exactly one entry, outlet 0, built with a null
                // outlet.
                val outlets = (0 until switchCount).filter { outlet ->
                    val outletSupported = multiSwitchProtocol == null ||
                        multiSwitchProtocol.isOutletSupportThermostatSystemExecDevice(device.deviceId, outlet)
                    // Separation only matters for multi-switch outlets that are already supported.
                    // Single-switch devices are never treated as separated.
                    val isChannelSeparated = outletSupported && multiSwitchProtocol != null &&
                        (switchProtocol as? SeparationsFunction)
                            ?.isRelaySeparationEnabledForDevice(device.deviceId, outlet) == true
                    // The outlet is null for single-switch devices, so its key matches the form
                    // stored in configuration.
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
                    // JsonNull is used instead of null so the key still serialises as "outlet":
                    // null.
                    linkedMapOf<String, Any?>(
                        "outlet" to if (multiSwitchProtocol == null) JsonNull.INSTANCE else outlet,
                        "name" to channelName,
                        "support" to true,
                    )
                }
                // A device with no usable outlet left is omitted rather than returned with an
                // empty list.
                if (outlets.isEmpty()) return@mapNotNull null
                // channelCount is the device's full switch count, even when some outlets were
                // filtered out.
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

        // The request context is echoed back, with JsonNull standing in for an absent id.
        val contextMap = linkedMapOf<String, Any?>(
            "target" to target,
            "systemId" to (systemId ?: JsonNull.INSTANCE),
            "roomId" to (roomId ?: JsonNull.INSTANCE),
        )
        Logger.d(
            TAG,
            "温控候选设备生成完成：temperatureSources=${temperatureSources.size}，trvSources=${trvSources.size}，executionDevices=${executionDevices.size}",
        )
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
        // emitInitialState makes collectors get a signal right away, before any table changes.
        val configTableChanges = db.invalidationTracker.createFlow(
            "thermostat_systems",
            "thermostat_rooms",
            "thermostat_preferences",
            "thermostat_schedules",
            emitInitialState = true,
        ).map { }
        // One Unit flow that fires when either the config tables or the TRV device set change.
        // Collectors are expected to re-read the snapshot rather than rely on the payload.
        return merge(
            configTableChanges,
            observeTrvBoostConfigChanges(),
        )
    }

    /**
     * 监听设备列表中 TRV 设备集合的变化，作为重新读取配置快照的触发信号。
     */
    private fun observeTrvBoostConfigChanges(): Flow<Unit> {
        // A change in the set of TRV device ids, not any device update, triggers a config re-read.
        return deviceRepository.allDevicesFlow
            .map { trvBoostDeviceChanges(it) }
            .distinctUntilChanged()
            .flatMapLatest { trvDeviceIds ->
                // 没有 TRV 设备时不发信号
                if (trvDeviceIds.isEmpty()) emptyFlow<Unit>() else flowOf(Unit)
            }
    }

    /**
     * 观察指定房间的运行态。
     */
    override fun observeRoomRuntimeStatus(roomId: String): Flow<ThermostatRoomRuntimeStatus> {
        return statusManager.observeRoomRuntimeStatus(roomId)
    }

}

/**
 * 提取 TRV 设备的 ID 集合。
 */
private fun trvBoostDeviceChanges(devices: List<DeviceEntity>): Set<String> {
    return devices
        .filter { ThermostatSystemCapabilities.isTrvUiid(it.uiId) }
        .mapTo(mutableSetOf()) { it.deviceId }
}
