/*
 * Keeps a list of pending device shutdowns as one Gson JSON string in a private SharedPreferences
 * file. Every change loads the whole list, edits it in memory and saves it back whole through load
 * and save. Both log and swallow exceptions, so callers never see a storage failure, and a failed
 * load yields an empty list.
 */
package com.galrenex.thermostatsystem.storage

import android.content.Context
import androidx.core.content.edit
import com.galrenex.common.log.Logger
import com.galrenex.common.model.PendingDeviceShutdown
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * 待关闭设备持久化存储
 */
object PendingShutdownStorage {

    private const val TAG = "PendingShutdownStorage"
    private const val PREF_NAME = "pending_device_shutdown"
    private const val KEY_SHUTDOWNS = "shutdowns"

    private val gson = Gson()

    /**
     * 保存待关闭设备列表到本地存储
     */
    fun save(context: Context, shutdowns: List<PendingDeviceShutdown>) {
        try {
            val prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
            val json = gson.toJson(shutdowns)
            prefs.edit { putString(KEY_SHUTDOWNS, json) }
            Logger.d(TAG, "保存待关闭设备列表: ${shutdowns.size} 个")
        } catch (e: Exception) {
            Logger.e(TAG, "保存失败: ${e.message}")
        }
    }

    /**
     * 从本地存储加载待关闭设备列表
     */
    fun load(context: Context): List<PendingDeviceShutdown> {
        return try {
            val prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
            val json = prefs.getString(KEY_SHUTDOWNS, null)
            if (json.isNullOrEmpty()) {
                emptyList()
            } else {
                // The TypeToken keeps the element type that erasure would lose, so Gson builds
                // PendingDeviceShutdown items rather than generic maps.
                val type = object : TypeToken<List<PendingDeviceShutdown>>() {}.type
                // A stored JSON literal null makes Gson return null, which is turned into an empty
                // list.
                gson.fromJson<List<PendingDeviceShutdown>>(json, type) ?: emptyList()
            }
        } catch (e: Exception) {
            Logger.e(TAG, "加载失败: ${e.message}")
            emptyList()
        }
    }

    /**
     * 添加一个待关闭设备
     */
    fun add(context: Context, shutdown: PendingDeviceShutdown) {
        val current = load(context).toMutableList()
        current.add(shutdown)
        save(context, current)
    }

    /**
     * 批量添加待关闭设备
     */
    fun addAll(context: Context, shutdowns: List<PendingDeviceShutdown>) {
        // An empty batch returns early and skips the load and rewrite.
        if (shutdowns.isEmpty()) return
        val current = load(context).toMutableList()
        current.addAll(shutdowns)
        save(context, current)
    }

    /**
     * 移除指定的待关闭设备
     */
    fun remove(context: Context, id: String) {
        val current = load(context).toMutableList()
        // Every entry with the matching id is dropped, so an id added twice is removed in one
        // call; an unknown id leaves the list unchanged, but it is still saved.
        current.removeAll { it.id == id }
        save(context, current)
    }

    /**
     * 批量移除待关闭设备
     */
    fun removeAll(context: Context, ids: List<String>) {
        if (ids.isEmpty()) return
        val current = load(context).toMutableList()
        current.removeAll { it.id in ids }
        save(context, current)
    }

    /**
     * 清空所有待关闭设备
     */
    fun clear(context: Context) {
        val prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        // clear() wipes the whole preferences file rather than only the shutdowns key, and unlike
        // save it has no try around it.
        prefs.edit { clear() }
        Logger.d(TAG, "已清空所有待关闭设备")
    }
}
