/*
 * Keeps a channel0/channel1 pair per white-light type for each device, stored as one JSON map
 * through SecureConfigManager under a device-specific key. setWhiteColorStatus loads the whole
 * map, replaces one type's entry and writes it all back, while getWhiteColorStatus reads one entry
 * through the same load. That load falls back to built-in defaults until something is stored.
 */
package com.galrenex.common.repository.five_color_bulb

import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.setting_config.SecureConfigManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

object FiveColorBulbRepository {

    /**
     * Defaults used by loadWhiteColorStatus; callers get a copy from toMutableMap, so this map
     * itself is never changed.
     */
    private val whiteColorStatus = mutableMapOf(
        "middle" to mapOf(
            "channel0" to "159",
            "channel1" to "159"
        ),
        "cold" to mapOf(
            "channel0" to "159",
            "channel1" to "0"
        ),
        "warm" to mapOf(
            "channel0" to "0",
            "channel1" to "159"
        )
    )

    fun setWhiteColorStatus(deviceId: String, params: Map<String, Any>) {
        // Without both channels in params, the call does nothing.
        if (params.containsKey("channel0") &&
            params.containsKey("channel1")
        ) {
            // The type comes from params, else the device's stored status property, else middle.
            val type = params["type"] as? String
                ?: DeviceStatusManager.getStatusProperty(deviceId, "type") as? String ?: "middle"
            val deviceWhiteColorStatus = loadWhiteColorStatus(deviceId)
            // Cold forces channel1 to "0" and warm forces channel0 to "0". An unrecognised type is
            // stored as an empty map, which getWhiteColorStatus then returns.
            deviceWhiteColorStatus[type] = when (type) {
                "middle" -> {
                    mapOf(
                        "channel0" to safeGetChannel(params["channel0"]),
                        "channel1" to safeGetChannel(params["channel1"])
                    )
                }
                "cold" -> {
                    mapOf(
                        "channel0" to safeGetChannel(params["channel0"]),
                        "channel1" to "0"
                    )
                }
                "warm" -> {
                    mapOf(
                        "channel0" to "0",
                        "channel1" to safeGetChannel(params["channel1"])
                    )
                }
                else -> {
                    emptyMap()
                }
            }
            // Must match the key built in loadWhiteColorStatus.
            val key = "CHANNEL_WHITE_LIGHT_STROAGE_KYE_" + deviceId
            SecureConfigManager.putString(key, Gson().toJson(deviceWhiteColorStatus))
        }
    }

    fun getWhiteColorStatus(deviceId: String, type: String): Map<String, String>? {
        // Returns null when the loaded map has no entry for type, for example an unrecognised type
        // that was never passed to setWhiteColorStatus.
        return loadWhiteColorStatus(deviceId)[type]
    }

    private fun loadWhiteColorStatus(deviceId: String): MutableMap<String, Map<String, String>> {
        val key = "CHANNEL_WHITE_LIGHT_STROAGE_KYE_" + deviceId
        val storage = SecureConfigManager.getString(key)
        // With nothing stored for this device, the in-memory map is read instead, which holds the
        // default values.
        val whiteColorStatusStorage = if (storage.isEmpty()) {
            whiteColorStatus
        } else {
            val gson = Gson()
            val mapType = object : TypeToken<Map<String, Map<String, String>>>() {}.type
            gson.fromJson<Map<String, Map<String, String>>>(storage, mapType)
        }
        return whiteColorStatusStorage.toMutableMap()
    }

    /**
     * 安全地获取通道值，确保返回的字符串能被正确转换为整数
     * @param value 通道值的对象
     * @return 字符串形式的通道值，如果无法转换或超出范围则返回默认值
     */
    private fun safeGetChannel(value: Any?): String {
        val stringValue = value as? String
        // Only String input is parsed: "100" gives "100", while "300", "abc" or an Int 100 each
        // give "25".
        return stringValue?.toIntOrNull()?.let { channelValue ->
            // 确保通道值在有效范围内
            if (channelValue in 25..255) {
                channelValue.toString()
            } else {
                "25" // 默认值
            }
        } ?: "25" // 当无法转换时返回默认值
    }
}
