/*
 * Reports, for each string key, only the moment a condition turns from false to true, so logic
 * tied to that condition runs once per rise and not on every true reading. The previous state of
 * each key lives in a concurrent in-memory map, filled once from a JSON string in
 * SecureConfigManager when the object is first used. Every call that changes the map writes the
 * whole map back, so the previous state survives restarts.
 */
package com.galrenex.common.protocol.manager

import com.galrenex.common.log.Logger
import com.galrenex.common.setting_config.SecureConfigManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.util.concurrent.ConcurrentHashMap

/**
 * 阈值穿越管理器
 *
 * 用于检测状态是否刚刚跨越某个阈值，避免在阈值持续为 true 时反复执行同一逻辑。
 * 通过持久化每个 key 的上一轮阈值状态，仅在"从 false 到 true"的拐点返回 true。
 */
object ThresholdCrossingManager {
    private const val TAG = "ThresholdCrossingManager"
    private val stateMap = ConcurrentHashMap<String, Boolean>()

    /**
     * Stored values that are not booleans are read as false.
     */
    init {
        load().forEach { (key, value) ->
            stateMap[key] = value as? Boolean ?: false
        }
    }

    fun isCrossing(key: String, isTriggered: Boolean): Boolean {
        val lastState = stateMap[key] ?: false
        stateMap[key] = isTriggered
        save(stateMap)
        // A key never seen counts as false. For example: false then true returns true, a second
        // true returns false, and after false a later true returns true again.
        return isTriggered && !lastState
    }

    fun clearByKey(key: String) {
        // Removing a key resets it, so its next true call counts as a crossing again.
        stateMap.keys.removeIf { it == key }
        save(stateMap)
    }

    fun clearByPrefix(prefix: String) {
        stateMap.keys.removeIf { it.startsWith(prefix) }
        save(stateMap)
    }

    fun clear() {
        stateMap.clear()
        save(emptyMap())
    }

    private fun load(): Map<String, Any> {
        val jsonString = SecureConfigManager.getString("LOCAL_DEVICE_THRESHOLD_CROSSING_MAP", "")
        Logger.d(TAG, "加载穿越状态数据: $jsonString")
        if (jsonString.isBlank()) return emptyMap()

        return try {
            val gson = Gson()
            gson.fromJson(jsonString, object : TypeToken<Map<String, Any>>() {}.type)
                ?: emptyMap()
        } catch (e: Throwable) {
            emptyMap()
        }
    }

    private fun save(fields: Map<String, Boolean>) {
        val jsonString = Gson().toJson(fields)
        Logger.d(TAG, "保存穿越状态数据: $jsonString")
        SecureConfigManager.putString("LOCAL_DEVICE_THRESHOLD_CROSSING_MAP", jsonString)
    }
}
