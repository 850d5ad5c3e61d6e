package com.galrenex.thermostatsystem.service

import com.galrenex.common.db.dao.ThermostatRoomDao
import com.galrenex.common.db.dao.ThermostatSystemDao
import com.galrenex.common.model.ThermostatSystemCapabilities
import com.galrenex.common.repository.DeviceRepository
import com.galrenex.common.service_manager.IThermostatSystemService
import com.galrenex.common.service_manager.ThermostatOfflineDevice
import com.galrenex.common.service_manager.ThermostatOfflineDeviceRegistry
import com.galrenex.common.service_manager.ThermostatSystemRuntimeStatus
import com.galrenex.common.service_manager.ThermostatSystemSnapshot
import com.galrenex.common.service_manager.ThermostatTrvBoostSupportSnapshot
import com.galrenex.thermostatsystem.manager.ThermostatSystemStatusManager
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class ThermostatSystemLocalService(
    internal val systemDao: ThermostatSystemDao,
    internal val roomDao: ThermostatRoomDao,
    private val deviceRepository: DeviceRepository,
    private val statusManager: ThermostatSystemStatusManager,
    // 服务级全局写锁：快照读取同样在锁内串行化执行
    private val writeMutex: Mutex = Mutex(),
) : IThermostatSystemService {

    /**
     * Keyed by room id. Here it is read only while holding writeMutex.
     */
    private val scheduleReplaceVersions = mutableMapOf<String, Long>()

    /**
     * The whole snapshot is built under writeMutex, so it waits for any write in progress. Mutex
     * is not reentrant, so calling this while already holding writeMutex would suspend forever.
     */
    override suspend fun getConfigSnapshot(systemId: String?): List<ThermostatSystemSnapshot> = writeMutex.withLock {
        val systems = when {
            // An unknown systemId gives an empty list of systems, so the result is empty even
            // though rooms are still queried.
            systemId == null -> systemDao.getAllSystems()
            else -> systemDao.getSystemById(systemId)?.let { listOf(it) } ?: emptyList()
        }
        // 一次性批量加载所有相关房间，避免每个 system 单独查询（N+1）
        val roomsBySystem = when {
            // Rooms are grouped by their systemId. A system with no rooms gets an empty list
            // through orEmpty below.
            systemId == null -> roomDao.getAllRoomsWithSchedulesAndPreferences().groupBy { it.room.systemId }
            else -> mapOf(systemId to roomDao.getRoomsWithSchedulesAndPreferencesBySystemId(systemId))
        }
        systems.map { system ->
            val rooms = roomsBySystem[system.id].orEmpty()
                .map { aggregated ->
                    val room = aggregated.room
                    // Snapshot rooms carry the resolved boost config instead of the stored value.
                    val resolvedBoostConfig = resolveBoostConfig(room)
                    aggregated.copy(
                        room = room.copy(
                            boostConfig = resolvedBoostConfig,
                        ),
                    )
                }
            // Rooms with no recorded schedule replace have version 0, so every room in the
            // snapshot has a version entry.
            val versions = rooms.associate { it.room.id to (scheduleReplaceVersions[it.room.id] ?: 0L) }
            ThermostatSystemSnapshot(
                system = system,
                rooms = rooms,
                scheduleReplaceVersions = versions,
            )
        }
    }

    override suspend fun getTrvBoostSupportSnapshot(): ThermostatTrvBoostSupportSnapshot = writeMutex.withLock {
        // Only devices whose uiId is a TRV uiid are kept. If a deviceId repeats, associate keeps
        // the last one.
        val trvDevices = deviceRepository.getAllDevices()
            .filter { device -> ThermostatSystemCapabilities.trvUiids.contains(device.uiId) }
        ThermostatTrvBoostSupportSnapshot(
            trvDevices.associate { device ->
                device.deviceId to resolveTrvBoostSupport(device.deviceId, device.uiId)
            },
        )
    }

    override fun observeSystemRuntimeStatus(systemId: String): Flow<ThermostatSystemRuntimeStatus> = flow {
        // Each exec status emits a fresh default status with only these two fields replaced. All
        // other fields stay at their defaults.
        statusManager.observeSystemExecStatus(systemId).collect { execStatus ->
            emit(exec.thermostat.support.ListServiceUtil.defaultRuntimeStatus(systemId).copy(displayedSystemMode = execStatus.displayedSystemMode, thermostatVisualStatus = execStatus.thermostatVisualStatus,))
        }
    }

    override fun observeOfflineDevices(): Flow<List<ThermostatOfflineDevice>> {
        return ThermostatOfflineDeviceRegistry.getDevices()
    }
}
