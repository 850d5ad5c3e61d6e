/*
 * Keeps the security mode state and its logs. The active mode and the per-mode settings are stored
 * as key/value params through DeviceInfoRepository, with settings saved as Gson JSON. Logs live in
 * a Room table reached through SecurityLogDao, and an older JSON list in SecureConfigManager
 * remains only for reading and migration. Mode numbers map to setting keys through
 * getSecurityKeyByType and back through getSecurityTypeByKey, and getSecurityName builds on that
 * map. Every Room insert ends by trimming the table to MAX_SECURITY_LOGS.
 */
package com.galrenex.common.repository.security

import com.galrenex.common.db.entity.SecurityLogEntity
import com.galrenex.common.manager.security.api.device_history.Request
import com.galrenex.common.manager.security.api.device_history.SecurityLog
import android.content.Context
import android.util.Log
import com.galrenex.common.db.AppDatabase
import com.galrenex.common.db.dao.SecurityLogDao
import com.galrenex.common.model.SecuritySetting
import com.galrenex.common.repository.DeviceInfoRepository
import com.galrenex.common.setting_config.SecureConfigManager
import com.galrenex.common.ui_delegate.CommonUIDelegateManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.flow.Flow

/**
 * Entity 转 SecurityLog。
 */
fun SecurityLogEntity.toSecurityLog(): SecurityLog {
    // Rebuilds the nested Request from the flat columns; the entity's synced flag is not carried
    // into the SecurityLog.
    return SecurityLog(
        type = type,
        opsTime = opsTime,
        request = Request(deviceid, deviceName, defenceName)
    )
}

/**
 * SecurityLog 转 Entity。
 */
fun SecurityLog.toEntity(synced: Boolean = false): SecurityLogEntity {
    // Flattens Request into columns; synced defaults to false, so a converted log counts as
    // unsynced unless the caller passes true.
    return SecurityLogEntity(
        type = type,
        opsTime = opsTime,
        deviceid = request.deviceid,
        deviceName = request.deviceName,
        defenceName = request.defenceName,
        synced = synced
    )
}

/**
 * The only state kept here is the shared Gson instance; every property read goes to the backing
 * store, so values are never cached in this object.
 */
object SecurityRepository {
    /**
     * The active mode lives under this key, which securityType, setSecurityType(String) and
     * securityTypeFlow all share, so the three always see the same stored value.
     */
    private const val KEY = "securityType"
    /**
     * Separate from KEY, so currentType and securityType are stored and read independently of each
     * other.
     */
    private const val KEY_CURRENT_TYPE = "currentType"
    private const val KEY_SECURITY_SETTING1 = "securitySetting1"
    private const val KEY_SECURITY_SETTING2 = "securitySetting2"
    private const val KEY_SECURITY_SETTING3 = "securitySetting3"
    private const val SECURITY_LOGS = "securityLogs"
    private const val TAG = "SecurityRepository"
    private val gson = Gson()

    // 安防类型
    enum class SecurityType(val value: Int) {
        // These Int values are what gets stored and what getSecurityKeyByType maps to settings
        // keys; NoDefense has no settings key of its own.
        NoDefense(0),   // 不设防
        AtHome(1),      // 居家守护
        LeaveHome(2),   // 离家守护
        Sleep(3),       // 睡眠守护
    }

    /**
     * 保存 currentType
     */
    var currentType: Int
        get() = DeviceInfoRepository.getDeviceInfoParam(KEY_CURRENT_TYPE, object : TypeToken<Int>() {}.type, 0)
        set(currentType) {
        // Stored as the decimal string, e.g. 2 becomes "2", and read back through a TypeToken<Int>
        // with 0 as the default.
        DeviceInfoRepository.setDeviceInfoParam(KEY_CURRENT_TYPE, currentType.toString())
    }

    /**
     * 设置当前安防类型
     */
    var securityType: Int
        get() = DeviceInfoRepository.getDeviceInfoParam(KEY, object : TypeToken<Int>() {}.type, 0)
        set(securityType) {
        // Writes the Int as text under KEY, the same entry that securityTypeFlow emits from.
        DeviceInfoRepository.setDeviceInfoParam(KEY, securityType.toString())
    }

    fun setSecurityType(securityType: String) {
        // Stores the string exactly as given, with no check that it parses as an Int; the Int
        // getter and securityTypeFlow read back whatever is stored under KEY.
        DeviceInfoRepository.setDeviceInfoParam(KEY, securityType)
    }

    /**
     * The flow emits the same Int as securityType, defaulting to 0.
     */
    val securityTypeFlow: Flow<Int>
        get() = DeviceInfoRepository.getDeviceInfoParamFlow(KEY, object : TypeToken<Int>() {}.type, 0)

    /**
     * Each fixed key is one of the three returned by getSecurityKeyByType, so setting N belongs to
     * mode N (1 AtHome, 2 LeaveHome, 3 Sleep).
     */
    fun getSecuritySetting1(): SecuritySetting? = getSecuritySetting(KEY_SECURITY_SETTING1)
    fun getSecuritySetting2(): SecuritySetting? = getSecuritySetting(KEY_SECURITY_SETTING2)
    fun getSecuritySetting3(): SecuritySetting? = getSecuritySetting(KEY_SECURITY_SETTING3)

    fun getSecuritySetting1Flow() =
        getSecuritySettingFlow(KEY_SECURITY_SETTING1)

    fun getSecuritySetting2Flow() =
        getSecuritySettingFlow(KEY_SECURITY_SETTING2)

    fun getSecuritySetting3Flow() =
        getSecuritySettingFlow(KEY_SECURITY_SETTING3)

    /**
     * 设置安防详情
     */
    fun setSecuritySetting(securityKey: String, securitySetting: SecuritySetting) {
        // The whole setting is serialised to JSON and replaces any earlier value under the key;
        // getSecurityKeyByType gives the key for a mode number.
        val jsonString = gson.toJson(securitySetting)
        DeviceInfoRepository.setDeviceInfoParam(securityKey, jsonString)
    }

    /**
     * 获取安防详情
     */
    fun getSecuritySetting(securityKey: String): SecuritySetting? =
        DeviceInfoRepository.getDeviceInfoParam<SecuritySetting?>(
            securityKey,
            object : TypeToken<SecuritySetting>() {}.type,
            null
        )

    /**
     * Same key, type and null default as getSecuritySetting, exposed as a Flow for observers.
     */
    fun getSecuritySettingFlow(securityKey: String): Flow<SecuritySetting?> =
        DeviceInfoRepository.getDeviceInfoParamFlow<SecuritySetting?>(
            securityKey,
            object : TypeToken<SecuritySetting>() {}.type,
            null
        )

    /**
     * 根据securityType获取对应的key
     */
    fun getSecurityKeyByType(securityType: Int): String = when (securityType) {
        // Any value outside 1 to 3, including NoDefense (0), yields the empty key, so settings
        // lookups for those modes use "" as the key.
        SecurityType.AtHome.value -> KEY_SECURITY_SETTING1
        SecurityType.LeaveHome.value -> KEY_SECURITY_SETTING2
        SecurityType.Sleep.value -> KEY_SECURITY_SETTING3
        else -> ""
    }

    /**
     * 根据key获取对应的securityType
     */
    fun getSecurityTypeByKey(securityKey: String): Int = when (securityKey) {
        // Inverse of getSecurityKeyByType; an unknown key, including "", gives NoDefense, so 0
        // maps to "" and back to 0.
        KEY_SECURITY_SETTING1 -> SecurityType.AtHome.value
        KEY_SECURITY_SETTING2 -> SecurityType.LeaveHome.value
        KEY_SECURITY_SETTING3 -> SecurityType.Sleep.value
        else -> SecurityType.NoDefense.value
    }

    /**
     * 获取当前安防类型名称
     */
    fun getCurrentSecurityName(): String {
        // Uses the mode stored under KEY, not currentType.
        return getSecurityName(securityType)
    }

    /**
     * 根据安防类型获取名称
     */
    fun getSecurityName(securityType: Int): String {
        // For NoDefense or an unknown mode this key is "", and the lookup below runs with that
        // empty key.
        val securityKey = getSecurityKeyByType(securityType)
        val setting = getSecuritySetting(securityKey)
        val defaultName = CommonUIDelegateManager.getDelegate()?.getSecurityDefaultName(securityType)
        // Fallback order is the stored setting's name, then the UI delegate's default for the
        // mode, then ""; e.g. LeaveHome with no saved setting uses the delegate's name, or "" when
        // getDelegate returns null.
        return setting?.name ?: defaultName ?: ""
    }

    /**
     * 获取所有本地安防日志
     */
    fun getAllLocalSecurityLogs(): List<SecurityLog> {

        // Any exception while reading or parsing the stored JSON is logged and turned into an
        // empty list, so callers never see the parse failure.
        return try {
            SecureConfigManager.getString(SECURITY_LOGS).let {
                gson.fromJson<List<SecurityLog>>(
                    it,
                    object : TypeToken<List<SecurityLog>>() {}.type
                )
            }
        } catch (e: Exception) {
            Log.e(TAG, "获取所有安防日志失败: ${e.message}")
            emptyList()
        }
    }

    /**
     * 清空所有本地安防日志
     */
    fun clearAllLocalSecurityLogs() {
        SecureConfigManager.remove(SECURITY_LOGS)
    }

    /**
     * 插入本地安防日志
     */
    fun insertLocalSecurityLog(newLog: SecurityLog) {
        // Reads the whole JSON array, appends the new log at the end and writes the array back; if
        // the stored list fails to parse, the read yields empty and the write keeps only newLog.
        val jsonString = gson.toJson(getAllLocalSecurityLogs() + newLog)
        SecureConfigManager.putString(SECURITY_LOGS, jsonString)
    }

    /**
     * 设置本地安防日志
     */
    @Deprecated(message = "使用 Room 数据库替代 SharedPreferences")
    fun setLocalSecurityLogs(newLogs: List<SecurityLog>) {
        // Overwrites the stored list entirely; an empty list is written as "[]" rather than
        // removing the key.
        val jsonString = gson.toJson(newLogs)
        SecureConfigManager.putString(SECURITY_LOGS, jsonString)
    }

    /**
     * 获取 SecurityLogDao
     */
    private fun securityLogDao(context: Context): SecurityLogDao =
        AppDatabase.getInstance(context).securityLogDao()

    /**
     * 从 SharedPreferences 迁移到 Room 数据库
     * 迁移成功后自动清理 SharedPreferences 中的日志数据
     */
    suspend fun migrateFromSharedPreferences(context: Context) {
        try {
            val allLogs = getAllLocalSecurityLogs()
            // With nothing to move, the database is not touched and the old key is left in place.
            if (allLogs.isEmpty()) return
            // All migrated logs are marked unsynced.
            val entities = allLogs.map { it.toEntity(synced = false) }
            // If insertAll throws, the removal below is skipped and the catch logs the error, so
            // the JSON list stays in place for a later attempt.
            securityLogDao(context).insertAll(entities)
            // 迁移成功后删除旧日志数据
            SecureConfigManager.remove(SECURITY_LOGS)
            Log.d(TAG, "安防日志从 SharedPreferences 迁移到 Room 完成，共 ${entities.size} 条")
        } catch (e: Exception) {
            Log.e(TAG, "安防日志迁移失败: ${e.message}")
        }
    }

    /**
     * 插入安防日志到 Room 数据库
     */
    suspend fun insertSecurityLog(context: Context, log: SecurityLog, synced: Boolean = false) {
        securityLogDao(context).insert(log.toEntity(synced))
        // The cap runs after every insert, so the table exceeds MAX_SECURITY_LOGS only between
        // these two calls.
        enforceMaxLogCount(context)
    }

    /**
     * 批量插入安防日志
     */
    suspend fun insertSecurityLogs(context: Context, logs: List<SecurityLog>, synced: Boolean = false) {
        // All logs go in with the same synced value, followed by one trim for the whole batch.
        securityLogDao(context).insertAll(logs.map { it.toEntity(synced) })
        enforceMaxLogCount(context)
    }

    /**
     * 获取未同步的安防日志
     */
    suspend fun getUnsyncedSecurityLogEntities(context: Context) : List<SecurityLogEntity> =
        securityLogDao(context).getUnsyncedLogs()

    /**
     * 获取未同步的安防日志（since 之后）
     */
    suspend fun getUnsyncedSecurityLogEntitiesSince(context: Context, since: Long): List<SecurityLogEntity> =
        securityLogDao(context).getUnsyncedLogsSince(since)

    /**
     * 从 Room 数据库获取安防历史日志
     * @param startTime 开始时间
     * @param endTime 结束时间
     * @param pageNo 页码
     * @param pageSize 每页大小
     */
    suspend fun getSecurityHistory(
        context: Context,
        pageNo: Int,
        pageSize: Int,
        startTime: Long,
        endTime: Long
    ): Pair<List<SecurityHistoryItem>, Int> {
        val dao = securityLogDao(context)
        // pageNo is 1-based: pageNo 3 with pageSize 20 gives offset 40, so the page holds rows 41
        // to 60 of the range.
        val offset = (pageNo - 1) * pageSize
        val entities = dao.getLogsByTimeRange(startTime, endTime, pageSize, offset)
        // Counts the whole time range rather than the page, so callers can work out the number of
        // pages; it comes from a second, separate query.
        val totalCount = dao.getCountByTimeRange(startTime, endTime)
        // Only the name, device and time fields are kept; type and synced are dropped from the
        // result.
        val data = entities.map { entity ->
            SecurityHistoryItem(
                entity.defenceName,
                entity.deviceName,
                entity.deviceid,
                entity.opsTime
            )
        }
        return Pair(data, totalCount)
    }

    /**
     * 标记安防日志为已同步（通过 SecurityLog 对象精确定位）
     */
    suspend fun markLogAsSynced(context: Context, log: SecurityLog) {
        // SecurityLog carries no row id, so the row is matched by deviceid, opsTime and type
        // together.
        securityLogDao(context).markAsSynced(log.request.deviceid, log.opsTime, log.type)
    }

    /**
     * 标记安防日志为未同步（通过 deviceid + opsTime + type）
     */
    suspend fun markLogAsUnsynced(context: Context, log: SecurityLog) {
        securityLogDao(context).markAsUnsynced(log.request.deviceid, log.opsTime, log.type)
    }

    /**
     * 批量标记安防日志为已同步
     */
    suspend fun markLogsAsSynced(context: Context, ids: List<Long>) {
        // An empty id list skips the DAO call entirely.
        if (ids.isNotEmpty()) {
            securityLogDao(context).markAllAsSynced(ids)
        }
    }

    /**
     * 强制最大日志数量限制，超出部分删除最旧的记录
     */
    suspend fun enforceMaxLogCount(context: Context) {
        val dao = securityLogDao(context)
        val currentCount = dao.getCount()
        // The check is strictly greater than, so exactly 2000 rows are kept as they are; with 2005
        // rows, 5 are deleted, chosen by deleteOldestLogs.
        if (currentCount > MAX_SECURITY_LOGS) {
            val deleteCount = currentCount - MAX_SECURITY_LOGS
            dao.deleteOldestLogs(deleteCount)
        }
    }
    /**
     * 最大保存日志数量
     */
    const val MAX_SECURITY_LOGS = 2000
}
