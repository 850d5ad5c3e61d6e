package com.galrenex.thermostatsystem.service

import android.content.Context
import com.galrenex.common.db.AppDatabase
import com.galrenex.common.db.dao.ThermostatPreferenceDao
import com.galrenex.common.db.dao.ThermostatRoomDao
import com.galrenex.common.db.dao.ThermostatScheduleDao
import com.galrenex.common.db.dao.ThermostatSystemDao
import com.galrenex.common.log.Logger
import com.galrenex.common.repository.DeviceRepository
import com.galrenex.common.service_manager.IThermostatSystemService
import com.galrenex.common.service_manager.ThermostatSystemSnapshot
import com.galrenex.thermostatsystem.manager.ThermostatSystemControlManager
import com.galrenex.thermostatsystem.manager.ThermostatSystemStatusManager
import com.galrenex.thermostatsystem.migration.ThermostatDeviceIdMigration
import com.galrenex.thermostatsystem.validation.ThermostatConfigValidator
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class ThermostatSystemLocalService private constructor(
    private val context: Context
) : IThermostatSystemService {

    companion object {
        private const val TAG = "ThermostatLocalService"

        @Volatile
        private var instance: ThermostatSystemLocalService? = null

        /**
         * Double-checked locking: the volatile read skips the lock once the instance exists, and
         * the second check inside synchronized stops two threads from each creating one.
         */
        fun getInstance(context: Context): ThermostatSystemLocalService {
            return instance ?: synchronized(this) {
                // Keeps the application context, not the caller's, because the singleton outlives
                // any Activity or Service that first requested it.
                instance ?: ThermostatSystemLocalService(context.applicationContext).also { instance = it }
            }
        }
    }

    private val db = AppDatabase.getInstance(context)
    internal val systemDao = db.thermostatSystemDao()
    internal val roomDao = db.thermostatRoomDao()
    private val preferenceDao = db.thermostatPreferenceDao()
    private val scheduleDao = db.thermostatScheduleDao()
    private val deviceRepository = DeviceRepository.getInstance(context)
    internal val validator = ThermostatConfigValidator(db, deviceRepository = deviceRepository)

    private val statusManager = ThermostatSystemStatusManager.getInstance(context)
    private val controlManager = ThermostatSystemControlManager.getInstance(context)

    /**
     * Lazy because it takes this as a constructor argument; creating it on first request avoids
     * handing out a partly built service.
     */
    private val appProtocolManager by lazy {
        ThermostatAppProtocolManager(
            service = this,
            callback = { snapshots -> syncConfigSnapshotOnCloudConnected(snapshots) }
        )
    }
    private val writeMutex = Mutex()

    // 记录每条日程的最新替换请求版本号。
    private val scheduleReplaceVersions = mutableMapOf<String, Long>()

    // deviceId 同步专用串行锁：避免 DeviceIdUpdated 同步和云端重连校正并发执行。
    private val deviceIdSyncMutex = Mutex()
    /**
     * Gets the same writeMutex as this service, so migration writes and other locked writes here
     * are serialized with each other.
     */
    private val deviceIdMigration = ThermostatDeviceIdMigration(context, db, writeMutex)

    /**
     * 在 deviceIdSyncMutex 内串行执行 deviceId 替换。
     *
     * @return deviceId 迁移的结果
     */
    suspend fun onDeviceIdsUpdated(replacements: Map<String, String>): Boolean {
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
        // Holds the same lock as onDeviceIdsUpdated, so a catch-up migration never runs
        // concurrently with an explicit deviceId replacement. The snapshot is also read under this
        // lock, so it reflects the finished migration.
        deviceIdSyncMutex.withLock {
            // 传空 map 触发兜底替换
            val deviceIdSyncResult = deviceIdMigration.replaceDeviceIds(emptyMap())
            // A failed migration only logs a warning; the snapshot is still read and passed on,
            // and the false result is returned to the caller.
            if (!deviceIdSyncResult) {
                Logger.w(TAG, "中央温控器 deviceId 迁移未完成，继续同步当前本地数据")
            }

            // 读取全量配置快照
            val snapshots = getConfigSnapshot()
            syncConfigSnapshotOnCloudConnected(snapshots)
            return deviceIdSyncResult
        }
    }

    /**
     * Receives snapshots from both onCloudConnected and the protocol manager callback, and
     * currently ignores them.
     */
    private suspend fun syncConfigSnapshotOnCloudConnected(snapshots: List<ThermostatSystemSnapshot>) {
        // 当前不推送快照。
    }

    override suspend fun handleAppThermostatRequest(
        sequence: String,
        action: String,
        payloadJson: String
    ): Int {
        return appProtocolManager.handle(sequence, action, payloadJson)
    }

    override suspend fun queryAppThermostatRequest(
        sequence: String,
        action: String,
        payloadJson: String
    ): Map<String, Any?> {
        return appProtocolManager.query(sequence, action, payloadJson)
    }

    override fun onAppThermostatCloudDisconnected() {
        appProtocolManager.onCloudDisconnected()
    }

}
