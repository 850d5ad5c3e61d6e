/*
 * Holds two on/off switches that control syncing defence state to HA and to Matter, stored as JSON
 * booleans. Reads go straight to SecureConfigManager's map and accept either a stored Boolean or a
 * JSON string, while writes go through DeviceInfoRepository. Reading the HA switch first fills it
 * in, once, from whether a usable MQTT setup exists.
 */
package com.galrenex.common.repository.security

import com.galrenex.common.log.Logger
import com.galrenex.common.model.HAMQTTInfo
import com.galrenex.common.repository.DeviceInfoRepository
import com.galrenex.common.setting_config.ConfigConstants
import com.galrenex.common.setting_config.SecureConfigManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.flow.Flow

/**
 * 安防数据同步仓库
 *
 * 职责：
 * - 安防与第三方平台（HA/Matter）的同步状态：从 SecureConfigManager 读取，通过 DeviceInfoRepository 写入。
 * - syncDefenseToHA：首次读取时若未设置，则根据是否已配置 MQTT 初始化（有 MQTT 配置=true，无则=false）。
 */
object SecuritySyncRepository {

    private const val TAG = "SecuritySyncRepository"

    private val gson = Gson()
    /**
     * Built once and shared by the Matter flow and by string parsing in getBooleanParam.
     */
    private val booleanType = object : TypeToken<Boolean>() {}.type

    /**
     * 是否开启安防同步到 HA。
     * getter：若从未设置则根据是否有完整 MQTT 配置初始化并写入。
     */
    var syncDefenseToHA: Boolean
        get() {
            // Runs before every read, and returns at once when the key already exists.
            migrateSyncDefenseToHAIfNeeded()
            return getBooleanParam(ConfigConstants.SYNC_DEFENSE_TO_HA, false)
        }
        set(value) {
            // The value is written as JSON text, "true" or "false".
            setBooleanParam(ConfigConstants.SYNC_DEFENSE_TO_HA, value)
        }

    /**
     * 是否开启安防同步到 Matter。
     */
    var syncDefenseToMatter: Boolean
        get() = getBooleanParam(ConfigConstants.SYNC_DEFENSE_TO_MATTER, false)
        set(value) = setBooleanParam(ConfigConstants.SYNC_DEFENSE_TO_MATTER, value)

    /**
     * syncDefenseToMatter 的 Flow（供 UI 观察展示）。
     */
    fun getSyncDefenseToMatterFlow(): Flow<Boolean> {
        // Unlike the getter, the flow reads through DeviceInfoRepository, with false as the
        // default.
        return DeviceInfoRepository.getDeviceInfoParamFlow(
            ConfigConstants.SYNC_DEFENSE_TO_MATTER, booleanType, false
        )
    }

    /**
     * 未设置 syncDefenseToHA 时，根据是否已配置 MQTT 初始化：有完整 MQTT 配置=true，无则=false，并写入配置表。
     */
    fun migrateSyncDefenseToHAIfNeeded() {
        // Presence decides, not the stored value, so a saved false is kept and never recomputed.
        if (SecureConfigManager.contains(ConfigConstants.SYNC_DEFENSE_TO_HA)) return
        val hasHA = hasValidHAMQTTConfig()
        Logger.i(TAG, "初始化 syncDefenseToHA=$hasHA")
        // Goes through the property setter, so the initial value is written the same way as a
        // later change.
        syncDefenseToHA = hasHA
    }

    private fun setBooleanParam(key: String, value: Boolean) {
        DeviceInfoRepository.setDeviceInfoParam(key, gson.toJson(value))
    }

    private fun getBooleanParam(key: String, default: Boolean): Boolean {
        // A missing key returns the default directly.
        val raw = SecureConfigManager.getAll()[key] ?: return default
        // A String such as "true" is parsed as JSON, unparsable text falls back to the default,
        // and any other stored type also gives the default.
        return when (raw) {
            is Boolean -> raw
            is String -> runCatching { gson.fromJson<Boolean>(raw, booleanType) }.getOrDefault(default)
            else -> default
        }
    }

    /**
     * 是否已配置有效的 HA MQTT（mqttEnabled=true 且 ip、port 非空白）。
     */
    private fun hasValidHAMQTTConfig(): Boolean {
        val type = object : TypeToken<HAMQTTInfo>() {}.type
        // Reads the params entry named "mqttInfo"; when it is absent, the result is null.
        val info = DeviceInfoRepository.getDeviceInfoParam<HAMQTTInfo>("mqttInfo", type, null)
        if (info == null) return false
        // Example: enabled with ip set but port blank gives false, so HA sync starts switched off.
        return info.mqttEnabled && info.ip.isNotBlank() && info.port.isNotBlank()
    }
}
