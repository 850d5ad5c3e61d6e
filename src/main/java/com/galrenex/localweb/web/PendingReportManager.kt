/*
 * Keeps device-status fields whose WebSocket update report failed, so they can be sent again later
 * as one merged report. When a report in onWSReportHandle fails or throws, its fields go through
 * record. record merges them into an in-memory cache and writes the whole map as JSON to secure
 * config. flush later sends the merged map with retries and clears both copies on success. The
 * cache is loaded from storage on first use, and record, flush and replaceDeviceIds change it only
 * while holding one Mutex. replaceDeviceIds rewrites old device IDs inside pending values,
 * choosing a helper by field key.
 */
package com.galrenex.localweb.web

import android.util.Log

import com.galrenex.common.log.Logger
import com.galrenex.common.model.LayoutItem
import com.galrenex.common.repository.DeviceInfoRepository
import com.galrenex.common.repository.theme.ThemeRepository
import com.galrenex.common.service_manager.IWebSocketService
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.common.setting_config.ConfigConstants
import com.galrenex.common.setting_config.SecureConfigManager
import com.galrenex.common.static_message.StaticDataManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * 长连接上报失败的待上报字段：加载、累积与刷新。
 *
 * - [record]：将字段合并到待上报字段并落盘。
 * - [flush]：将待上报字段发送到后端，失败时重试。
 * - [hasPending]：判断是否有待上报字段。
 */
object PendingReportManager {

    private const val TAG = "LocalWebModule"

    /**
     * flush keeps this lock through all its retries and delays, so a record call waits until the
     * flush ends and its fields are never wiped by that flush's success.
     */
    private val lock = Mutex()
    /**
     * Null means the map has not been loaded from storage yet. Once set, it is the same map that
     * record and replaceDeviceIds save.
     */
    private var cache: MutableMap<String, Any?>? = null

    /**
     * 将字段合并到待上报字段并落盘。
     */
    suspend fun record(fields: Map<String, Any?>) {
        lock.withLock {
            val pending = getCache()
            // A later value replaces an earlier one for the same key, so only the newest value of
            // each field is kept. For example, recording {a:1} and then {a:2,b:3} leaves
            // {a:2,b:3}.
            pending.putAll(fields)
            // The whole map is rewritten on each call, so pending fields survive a process
            // restart.
            save(pending)
        }
    }

    /**
     * 通过长连接上报数据，失败或异常时记录待上报字段。
     */
    suspend fun onWSReportHandle(
        params: Map<String, Any?>
    ) {
        try {
            val res = ServiceManager.webSocketService?.reportDeviceMessage(
                deviceid = StaticDataManager.getDeviceID(),
                actionType = IWebSocketService.ReportType.Update,
                params = params
            )

            // A null result covers both a missing service and no response. Any "error" value other
            // than 0 counts as a failure.
            if (res == null || res.get("error") != 0) {
                Logger.d(TAG, "onWSReportHandle 长连接上报失败，记录 params： $params")
                Logger.d(TAG, "onWSReportHandle 长连接上报失败列表： ${getCache()}")

                // 记录待上报字段
                record(params)
            }
        } catch (e: Exception) {
            Logger.d(TAG, "onWSReportHandle $e")
            // 异常也记录待上报字段
            record(params)
        }
    }

    /**
     * 将已累积的待上报字段一次性发送到后端，失败时按 [retryDelayMs] 间隔重试。
     */
    suspend fun flush(maxRetry: Int = 3, retryDelayMs: Long = 2000): Boolean {
        return lock.withLock {
            val pending = getCache()
            // An empty map counts as success, so a true result means nothing is left to send.
            if (pending.isEmpty()) {
                Logger.d(TAG, "${this::class.java.name} flush 没有待上报的数据")
                return@withLock true
            }

            // With the defaults there are up to 3 attempts and 2 waits of 2000 ms. A maxRetry of 0
            // or less skips the loop and returns false for a non-empty map.
            for (i in 0 until maxRetry) {
                try {
                    val res = ServiceManager.webSocketService?.reportDeviceMessage(
                        deviceid = StaticDataManager.getDeviceID(),
                        actionType = IWebSocketService.ReportType.Update,
                        params = pending
                    )

                    if (res != null && res.get("error") == 0) {
                        Logger.d(TAG, "${this::class.java.name} flush 上报成功 $pending")

                        // The cache gets a new empty map, and the stored JSON becomes "{}".
                        cache = mutableMapOf()

                        save(emptyMap())
                        return@withLock true
                    } else {
                        Logger.d(TAG, "${this::class.java.name} flush 上报失败 attempt=${i + 1}/$maxRetry pending=$pending")
                    }
                } catch (e: Exception) {
                    Logger.d(TAG, "${this::class.java.name} flush 上报异常 attempt=${i + 1}/$maxRetry $e")
                }

                // There is no wait after the last attempt, so a failed flush returns as soon as
                // that attempt ends.
                if (i < maxRetry - 1) {
                    delay(retryDelayMs)
                }
            }
            Logger.d(TAG, "${this::class.java.name} flush 重试 $maxRetry 次后仍失败")
            return@withLock false
        }
    }

    /**
     * Reads without taking the lock. Before the first load it reads storage directly and does not
     * fill the cache.
     */
    fun hasPending(): Boolean = cache?.isNotEmpty() ?: load().isNotEmpty()

    /**
     * 获取待上报字段缓存，未加载时从持久化加载。
     */
    private fun getCache(): MutableMap<String, Any?> {
        // The first call loads and keeps the map. Later calls return that same object, so a
        // caller's changes go straight into the cache.
        return cache ?: load().toMutableMap().also { cache = it }
    }

    private fun load(): Map<String, Any?> {
        val json = SecureConfigManager.getString(
            ConfigConstants.LOCAL_WEB_PENDING_REPORT_FIELDS,
            ""
        )
        Logger.d(TAG, "加载长连接待上报的数据： $json")

        // Blank JSON and JSON that fails to parse both give an empty map. Gson reads untyped
        // numbers as Double, so a stored 5 comes back as 5.0.
        if (json.isBlank()) return emptyMap()
        return runCatching<Map<String, Any?>> {
            Gson().fromJson<Map<String, Any?>>(json, object : TypeToken<Map<String, Any?>>() {}.type) ?: emptyMap()
        }.getOrElse { emptyMap() }
    }

    private fun save(fields: Map<String, Any?>) {
        val json = Gson().toJson(fields)
        Log.d(TAG, "save: $json")
        SecureConfigManager.putString(ConfigConstants.LOCAL_WEB_PENDING_REPORT_FIELDS, json)
    }

    /**
     * 将内存与持久化中的"旧设备ID"替换为"新设备ID"。
     */
    suspend fun replaceDeviceIds(replacements: Map<String, String>) {
        if (replacements.isEmpty()) return
        lock.withLock {
            val pending = getCache()
            // This return leaves replaceDeviceIds, and withLock still releases the lock.
            if (pending.isEmpty()) return
            var changed = false

            // The loop walks over a copy of the keys because values are reassigned inside it.
            pending.keys.toList().forEach { key ->
                val value = pending[key] ?: return@forEach
                val replaced: Any? = when {
                    // This branch also writes the new ID to the device info repository right away,
                    // not only to the pending map.
                    key == "humitureSourceDeviceid" -> {
                        val oldId = value as? String ?: return@forEach
                        val newId = replacements[oldId] ?: return@forEach
                        DeviceInfoRepository.setDeviceInfoParam(
                            "humitureSourceDeviceid",
                            newId
                        )
                        newId
                    }

                    key == "screenSortList" -> replaceScreenSortList(value, replacements)

                    key == "multiChannelDevices" -> replaceMultiChannelDevices(value, replacements)

                    // 布局项：key 在白名单内才处理
                    key in ThemeRepository.LAYOUT_THEME_NAMES -> replaceLayoutItemsRaw(value, replacements)

                    // 纯普通的 List<String>
                    value is List<*> && value.isNotEmpty() -> {
                        // A list with any non-String element is left as it is.
                        if (value.all { it is String }) replaceIdList(value, replacements) else null
                    }

                    else -> null
                }

                // Each helper returns null when nothing changed, so save runs only if at least one
                // value was replaced.
                if (replaced != null) {
                    pending[key] = replaced
                    changed = true
                }
            }

            if (changed) {
                save(pending)
                Logger.i(TAG, "PendingReportManager 替换旧设备ID完成: $replacements")
            }
        }
    }

    private fun replaceIdList(value: List<*>, replacements: Map<String, String>): List<String>? {
        var modified = false
        val newList = value.map { item ->
            val id = item as? String ?: return null
            val newId = replacements[id]
            if (newId != null) {
                modified = true
                newId
            } else {
                id
            }
        }
        return if (modified) newList else null
    }

    /**
     * 列表项形如 "设备ID_后缀"，只替换设备ID部分。
     */
    @Suppress("UNCHECKED_CAST")
    private fun replaceScreenSortList(value: Any?, replacements: Map<String, String>): Map<String, Any?>? {
        val map = value as? Map<*, *> ?: return null
        var modified = false
        // Values that are not lists, and non-String items inside lists, are kept unchanged.
        val newMap = map.mapValues { (_, screenValue) ->
            val screenList = screenValue as? List<*>
            screenList?.map { item ->
                val itemMap = item as? String ?: return@map item
                // The split is at the first underscore, and the suffix keeps that underscore. For
                // example, "old_1" with {old→new} becomes "new_1". An item without '_' is matched
                // as a whole.
                val sepIndex = itemMap.indexOf('_')
                val (oldDeviceId, suffix) = if (sepIndex >= 0) {
                    itemMap.substring(0, sepIndex) to itemMap.substring(sepIndex)
                } else {
                    itemMap to ""
                }
                val newDeviceId = replacements[oldDeviceId]
                if (newDeviceId != null) {
                    modified = true
                    newDeviceId + suffix
                } else {
                    itemMap
                }
            } ?: screenValue
        }
        // The cast is unchecked, so the key types are not verified at runtime.
        return if (modified) newMap as Map<String, Any?> else null
    }

    /**
     * 遍历 Map.entries，把 key 换掉，value 保持不变。
     */
    private fun replaceMultiChannelDevices(value: Any?, replacements: Map<String, String>): Map<String, Any?>? {
        val map = value as? Map<*, *> ?: return null

        // 快速判断：有没有需要处理的 key
        val hasOldKey = map.keys.any { k -> (k as? String)?.let { replacements.containsKey(it) } == true }
        if (!hasOldKey) return null

        // 遍历一次生成新的 Map
        return map.entries.associate { (k, v) ->
            val keyStr = k as? String
            // Keys with no replacement are turned into their string form. If a new key equals
            // another key already in the map, associate keeps the entry that comes later.
            val newKey = (keyStr?.let { replacements[it] } ?: k.toString())
            Pair(newKey, v)
        }
    }

    /**
     * 将布局项列表中 device 类型的 payload id 替换为新设备ID。
     */
    private fun replaceLayoutItemsRaw(value: Any?, replacements: Map<String, String>): List<LayoutItem>? {
        val list = runCatching {
            // The raw value goes through a JSON round trip to turn Gson's generic maps into
            // LayoutItem objects. Any failure returns null, which leaves the field unchanged.
            Gson().fromJson<List<LayoutItem>>(Gson().toJson(value), object : TypeToken<List<LayoutItem>>() {}.type)
        }.getOrNull() ?: return null

        var modified = false
        val newList = list.map { item ->
            val payload = item.payload
            // 只有 device 类型需要修改，否则返回原值
            val newId = if (item.type == "device") {
                replacements[payload?.id]
            } else null

            if (newId != null) {
                modified = true
                // newId is non-null only when a payload id was matched, so payload is non-null
                // here.
                item.copy(payload = payload!!.copy(id = newId))
            } else {
                item // 不变
            }
        }
        // The pending value becomes a typed LayoutItem list, and save writes it back to JSON
        // through Gson.
        return if (modified) newList else null
    }
}
