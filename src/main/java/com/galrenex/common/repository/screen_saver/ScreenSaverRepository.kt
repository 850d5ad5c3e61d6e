/*
 * Keeps screen saver records, one per slot, as a JSON list under one secure config key. Each read
 * parses that JSON, drops repeated slots and falls back to an empty list on any parse error. Each
 * write reads the current list, edits it in memory and writes the whole list back.
 */
package com.galrenex.common.repository.screen_saver

import android.util.Log

import com.galrenex.common.setting_config.SecureConfigManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * 屏保配置持久化，负责维护屏保槽位、显示名称等基础信息，数据结构储存到SecureConfigManager，支持响应式监听。
 */
object ScreenSaverRepository {
    /**
     * One stored record, keyed by slot, which the repository keeps unique in what it returns.
     */
    data class ScreenSaverInfo(
        val slot: Int,
        val fileName: String,
        val originalFileName: String? = null,
        val size: Long? = 0
    )

    private const val TAG = "ScreenSaverRepository"
    private val gson = Gson()

    /**
     * 获取屏保信息列表
     */
    fun getScreenSaverList(): List<ScreenSaverInfo> {
        return try {
            val json = SecureConfigManager.getString("SCREEN_SAVER_LIST")
            val type = object : TypeToken<List<ScreenSaverInfo>>() {}.type
            // distinctBy keeps the first record for each slot, so stored slots [1, 2, 1] read back
            // as [1, 2], keeping the earlier slot 1 entry.
            val list: List<ScreenSaverInfo> = gson.fromJson(json, type)
            // 根据slot去重
            list.distinctBy { it.slot }
        } catch (e: Exception) {
            Log.d(TAG, "获取屏保信息列表失败：$e")
            emptyList()
        }
    }

    /**
     * 订阅屏保列表变化
     */
    fun getScreenSaverListFlow(): Flow<List<ScreenSaverInfo>> {
        return SecureConfigManager.getStringFlow(
            "SCREEN_SAVER_LIST",
        ).map { json ->
            try {
                // Each emitted string is parsed the same way as in getScreenSaverList, and a bad
                // value emits an empty list instead of ending the flow.
                val type = object : TypeToken<List<ScreenSaverInfo>>() {}.type
                val list: List<ScreenSaverInfo> = gson.fromJson(json, type)
                // 根据slot去重
                list.distinctBy { it.slot }
            } catch (e: Exception) {
                Log.d(TAG, "获取屏保信息列表失败：$e")
                emptyList()
            }
        }
    }

    /**
     * 获取指定槽位的屏保信息
     */
    fun getScreenSaver(slot: Int): ScreenSaverInfo? {
        return getScreenSaverList().find { it.slot == slot }
    }

    /**
     * 保存屏保记录到指定槽位（覆写）
     */
    fun saveScreenSaver(
        slot: Int,
        fileName: String,
        size: Long,
        originalFileName: String? = null
    ) {
        // If the stored JSON fails to parse, this list is empty, so the write keeps only the new
        // record.
        val currentList = getScreenSaverList()
        // 移除该槽位的旧记录
        val newList = currentList.distinctBy { it.slot }.filter { it.slot != slot }.toMutableList()
        // 添加新记录
        val newInfo = ScreenSaverInfo(
            slot = slot,
            fileName = fileName,
            originalFileName = originalFileName,
            size = size
        )
        // The new record is appended last, so a replaced slot moves to the end: saving slot 1 into
        // [1, 2] gives [2, 1].
        newList.add(newInfo)
        // 保存
        SecureConfigManager.putString("SCREEN_SAVER_LIST", gson.toJson(newList))
    }

    /**
     * 仅移除屏保记录
     */
    fun removeScreenSaver(slot: Int) {
        val currentList = getScreenSaverList()
        // The list is written back even when no record matches the slot.
        val newList = currentList.filter { it.slot != slot }
        SecureConfigManager.putString("SCREEN_SAVER_LIST", gson.toJson(newList))
    }

    /**
     * 批量删除多个槽位的屏保信息
     */
    fun removeScreenSavers(slots: List<Int>) {
        // Returns before reading or writing when there is nothing to remove.
        if (slots.isEmpty()) return
        val currentList = getScreenSaverList()
        val newList = currentList.filter { it.slot !in slots }
        SecureConfigManager.putString("SCREEN_SAVER_LIST", gson.toJson(newList))
    }
}
