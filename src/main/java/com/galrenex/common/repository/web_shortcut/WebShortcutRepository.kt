/*
 * Stores the web shortcut settings, the saved shortcut list and the scanned ("found") shortcut
 * list as Gson JSON strings under fixed keys through DeviceInfoRepository, and reads them back
 * with TypeToken types and defaults. The add, remove, update and clear methods only build a new
 * list from the current stored one and return it; nothing is written until the caller passes that
 * list to setWebShortcutList or setFoundWebShortcutList. Each report method sends a value to the
 * WebSocket service as an Update message for the current device ID and returns the service's
 * JSONObject reply, or null when the service is absent or a call throws.
 */
package com.galrenex.common.repository.web_shortcut

import android.util.Log
import com.galrenex.common.log.Logger
import com.galrenex.common.repository.DeviceInfoRepository
import com.galrenex.common.service_manager.IWebSocketService
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.common.static_message.StaticDataManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import org.json.JSONArray
import org.json.JSONObject

/**
 * 网页快捷方式存储仓库
 * */
object WebShortcutRepository {
    private const val TAG = "WebShortcutRepository"
    /**
     * One shared Gson instance serialises every value before it is stored and before the report
     * payloads are turned into JSONArray objects.
     */
    private val gson = Gson()

    /**
     * 存储是否开启搜索 Web 快捷方式
     *
     * @param searchWebShortcut 是否开启搜索 Web 快捷方式
     */
    fun setSearchWebShortcut(searchWebShortcut: Boolean) {
        Log.d(TAG, "储存了是否开启搜索： $searchWebShortcut")
        // A Boolean becomes the JSON text true or false, which getSearchWebShortcut reads back
        // with TypeToken<Boolean>.
        val searchWebShortcutJson = gson.toJson(searchWebShortcut)
        DeviceInfoRepository.setDeviceInfoParam("searchWebShortcut", searchWebShortcutJson)
    }

    /**
     * 获取是否开启搜索 Web 快捷方式
     *
     * @return 是否开启搜索 Web 快捷方式
     */
    fun getSearchWebShortcut(): Boolean {
        // When nothing has been stored under this key, the search setting reads as false.
        return DeviceInfoRepository.getDeviceInfoParam(
            "searchWebShortcut",
            object : TypeToken<Boolean>() {}.type,
            false
        )
    }

    /**
     * 设置是否开启自动搜索快捷方式
     * */
    fun setAutoSearchWebShortcut(autoScan: Boolean) {
        Log.d(TAG, "储存了是否开启自动搜索： $autoScan")
        val autoSearchWebShortcutJson = gson.toJson(autoScan)
        DeviceInfoRepository.setDeviceInfoParam(
            "autoSearchWebShortcut",
            autoSearchWebShortcutJson
        )
    }

    /**
     * 监听是否开启自动搜索快捷方式
     */
    fun getAutoSearchWebShortcutFlow(): Flow<Boolean> {
        // This flow and getAutoSearchWebShortcut must use the same key and the same default, true,
        // or observers and direct reads would disagree before a value is first stored.
        return DeviceInfoRepository.getDeviceInfoParamFlow(
            "autoSearchWebShortcut",
            object : TypeToken<Boolean>() {}.type,
            true
        )
    }

    /**
     * 获取是否开启自动搜索快捷方式
     */
    fun getAutoSearchWebShortcut(): Boolean {
        return DeviceInfoRepository.getDeviceInfoParam(
            "autoSearchWebShortcut",
            object : TypeToken<Boolean>() {}.type,
            true
        )
    }

    /**
     * 存储网页快捷方式列表数据
     * @param webShortcutList 网页快捷方式列表数据
     * */
    fun setWebShortcutList(webShortcutList: List<WebShortcutInfo>) {
        val webShortcutListJson = gson.toJson(webShortcutList)
        Log.d(TAG, "储存了网页快捷方式列表数据： $webShortcutListJson")
        DeviceInfoRepository.setDeviceInfoParam("webShortcutList", webShortcutListJson)
    }

    /**
     * 获取网页快捷方式列表数据
     * */
    fun getWebShortcutList(): List<WebShortcutInfo> {
        // With no stored list, an empty list is returned, so the lookup and edit methods below
        // work on an empty list rather than on null.
        return DeviceInfoRepository.getDeviceInfoParam(
            "webShortcutList", object : TypeToken<List<WebShortcutInfo>>() {}.type, listOf()
        )
    }

    /**
     * 监听网页快捷方式列表数据
     * @return 网页快捷方式列表数据
     */
    fun getWebShortcutListFlow(): Flow<List<WebShortcutInfo>> {
        return DeviceInfoRepository.getDeviceInfoParamFlow(
            "webShortcutList", object : TypeToken<List<WebShortcutInfo>>() {}.type, listOf()
        )
    }

    /**
     * 判断是否已经添加相同的 HAWebShortcut
     * @param id 网页快捷方式 ID
     * @return 是否已经添加相同的 HAWebShortcut
     * */
    fun isAddedHaWebShortcutById(id: String): Boolean {
        // Reads the whole stored list on each call and is true if any entry's id equals the given
        // id.
        return getWebShortcutList().any { it.id == id }
    }

    /**
     * 通过 ID 获取网页快捷方式
     * @param id 网页快捷方式 ID
     * */
    fun getWebShortcutById(id: String): WebShortcutInfo? {
        // When several entries share an id, the first in stored order is returned, and null is
        // returned when none match.
        return getWebShortcutList().firstOrNull { it.id == id }
    }

    /**
     * 添加一个网页快捷方式
     * */
    fun addWebShortcut(webShortcut: WebShortcutInfo): List<WebShortcutInfo> {
        // The copy leaves the stored list untouched; a shortcut whose id is already present is not
        // added, and the unchanged copy is returned instead.
        val newWebShortcutList = getWebShortcutList().toMutableList()
        if (newWebShortcutList.any { it.id == webShortcut.id }) {
            return newWebShortcutList
        }
        newWebShortcutList.add(webShortcut)
        return newWebShortcutList
    }

    /**
     * 通过 ID 删除网页快捷方式
     * */
    fun removeWebShortcut(id: String): List<WebShortcutInfo> {
        val newWebShortcutList = getWebShortcutList().toMutableList().toMutableList()
        // Every entry with a matching id is removed, so an unknown id gives back a list equal to
        // the stored one.
        newWebShortcutList.removeIf { it.id == id }
        return newWebShortcutList
    }

    /**
     * 更新网页快捷方式
     * */
    fun updateWebShortcut(newWebShortcut: WebShortcutInfo): List<WebShortcutInfo> {
        val newWebShortcutList = getWebShortcutList().toMutableList().toMutableList()
        // Matching entries are replaced in place, so order is kept; if no entry has the new
        // shortcut's id, it is not added and the list is returned unchanged.
        newWebShortcutList.replaceAll {
            if (it.id == newWebShortcut.id) {
                newWebShortcut
            } else {
                it
            }
        }
        return newWebShortcutList
    }

    /**
     * 存储扫描到的网页快捷方式列表数据
     * @param webShortcutList 网页快捷方式列表数据
     * */
    fun setFoundWebShortcutList(webShortcutList: List<WebShortcutInfo>) {
        val webShortcutListJson = gson.toJson(webShortcutList)
        DeviceInfoRepository.setDeviceInfoParam("foundWebShortcutList", webShortcutListJson)
    }

    /**
     * 通过 ID 获取扫描到的网页快捷方式
     * @param id 网页快捷方式 ID
     * */
    fun getFoundWebShortcutById(id: String): WebShortcutInfo? {
        // Same lookup as getWebShortcutById, but it reads the found list key instead of the saved
        // list key.
        return getFoundWebShortcutList().firstOrNull { it.id == id }
    }

    /**
     * 获取扫描到的网页快捷方式列表数据
     * @return 网页快捷方式列表数据
     * */
    fun getFoundWebShortcutList(): List<WebShortcutInfo> {
        // Reads the scanned list, which is stored under its own key apart from the saved list,
        // with an empty list as the default.
        return DeviceInfoRepository.getDeviceInfoParam(
            "foundWebShortcutList", object : TypeToken<List<WebShortcutInfo>>() {}.type, listOf()
        )
    }

    /**
     * 监听扫描到的网页快捷方式列表数据
     * @return 扫描到的网页快捷方式列表数据
     * */
    fun getFoundWebShortcutListFlow(): Flow<List<WebShortcutInfo>> {
        return DeviceInfoRepository.getDeviceInfoParamFlow(
            "foundWebShortcutList", object : TypeToken<List<WebShortcutInfo>>() {}.type, listOf()
        )
    }

    /**
     * 添加扫描到的网页快捷方式
     * @param webShortcut 网页快捷方式
     * */
    fun addFoundWebShortcut(webShortcut: WebShortcutInfo): List<WebShortcutInfo> {
        // Works like addWebShortcut, but on the found list: an id already in the list leaves the
        // list as it was.
        val newWebShortcutList = getFoundWebShortcutList().toMutableList()
        if (newWebShortcutList.any { it.id == webShortcut.id }) {
            return newWebShortcutList
        }
        newWebShortcutList.add(webShortcut)
        return newWebShortcutList
    }

    /**
     * 通过 ID 删除扫描到的网页快捷方式
     * @param id 网页快捷方式 ID
     * */
    fun removeFoundWebShortcutById(id: String): List<WebShortcutInfo> {
        val newWebShortcutList = getFoundWebShortcutList().toMutableList()
        // Removes every scanned entry with the id; the result still has to be stored through
        // setFoundWebShortcutList.
        newWebShortcutList.removeIf { it.id == id }
        return newWebShortcutList
    }

    /**
     * 更新扫描到的网页快捷方式
     * @param newWebShortcut 网页快捷方式
     * */
    fun updateFoundWebShortcut(newWebShortcut: WebShortcutInfo): List<WebShortcutInfo> {
        val newWebShortcutList = getFoundWebShortcutList().toMutableList()
        // Replacement keeps positions, and a shortcut whose id is not in the found list is dropped
        // rather than appended.
        newWebShortcutList.replaceAll {
            if (it.id == newWebShortcut.id) {
                newWebShortcut
            } else {
                it
            }
        }
        return newWebShortcutList
    }

    /**
     * 清空扫描到的网页快捷方式列表数据
     * */
    fun clearFoundWebShortcutList(): List<WebShortcutInfo> {
        // Storage is not touched here; the empty list only takes effect once the caller stores it
        // with setFoundWebShortcutList.
        return listOf()
    }

    /**
     * 通过 ID 监听网页快捷方式
     * */
    fun getWebShortcutByIdFlow(id: String): Flow<WebShortcutInfo?> {
        // Emits again on every change of the stored list, with null whenever no entry has the id,
        // for example after it is removed.
        return getWebShortcutListFlow().map { it.find { it.id == id } }
    }

    /**
     * 上报网页快捷方式 List
     *
     * @param webShortcutList 网页快捷方式列表
     */
    suspend fun reportWebShortcutList(webShortcutList: List<WebShortcutInfo>): JSONObject? {
        try {
            Logger.d(TAG, "上报 webShortcutList $webShortcutList")
            // The list goes through Gson to a JSON string and then into an org.json JSONArray, so
            // the payload holds org.json values; a parse failure throws and is caught below.
            val webShortcutListJsonArray =
                JSONArray(gson.toJson(webShortcutList))
            val service = ServiceManager.webSocketService
            // If ServiceManager.webSocketService is null, the safe call yields null, so this
            // returns null without logging an error.
            val response = service?.reportDeviceMessage(
                StaticDataManager.getDeviceID(), IWebSocketService.ReportType.Update, mapOf(
                    "webShortcutList" to webShortcutListJsonArray
                )
            )
            Logger.d(TAG, "上报 webShortcutList res > $response")
            return response
        } catch (e: Exception) {
            Logger.e(TAG, "上报 webShortcutList 失败 ${e.message}")
            return null
        }
    }

    /**
     * 上报网页快捷方式 List 和分屏数据
     *
     * @param webShortcutList 网页快捷方式列表
     * @param showablePannels 分屏数据
     */
    suspend fun reportWebShortcutListAndShowablePannels(
        webShortcutList: List<WebShortcutInfo>,
        showablePannels: List<String>
    ): JSONObject? {
        try {
            Logger.d(TAG, "上报Web快捷方式列表和分屏数据: $webShortcutList, showablePannels: $showablePannels")
            val service = ServiceManager.webSocketService
            // Here the lists are put in the map as Kotlin lists, not converted to JSONArray as in
            // reportWebShortcutList, so their wire form depends on reportDeviceMessage.
            val response = service?.reportDeviceMessage(
                StaticDataManager.getDeviceID(), IWebSocketService.ReportType.Update, mapOf(
                    "webShortcutList" to webShortcutList,
                    "showablePannels" to showablePannels
                )
            )
            Logger.d(TAG, "上报Web快捷方式列表和分屏数据 res > $response")
            return response
        } catch (e: Exception) {
            Logger.e(TAG, "上报Web快捷方式列表和分屏数据 失败 ${e.message}")
            return null
        }
    }

    /**
     * 上报 autoSearchWebShortcut
     */
    suspend fun reportAutoSearchWebShortcut(): JSONObject? {
        try {
            // Reports the stored value, which is true when the setting has never been stored.
            val autoSearchWebShortcut = getAutoSearchWebShortcut()
            val service = ServiceManager.webSocketService
            val response = service?.reportDeviceMessage(
                StaticDataManager.getDeviceID(), IWebSocketService.ReportType.Update, mapOf(
                    "autoSearchWebShortcut" to autoSearchWebShortcut
                )
            )
            Logger.d(TAG, "上报 autoSearchWebShortcut res > $response")
            return response
        } catch (e: Exception) {
            Logger.e(TAG, "上报 autoSearchWebShortcut 失败 ${e.message}")
            return null
        }
    }

    /**
     * 上报 foundWebShortcutList
     */
    suspend fun reportFoundWebShortcutList(): JSONObject? {
        // When searching is off, a locally built object with error set to 0 is returned and the
        // service is not contacted, so the caller gets an object rather than null.
        val searchWebShortcut = WebShortcutRepository.getSearchWebShortcut()
        if (!searchWebShortcut) {
            return JSONObject().apply {
                put("error", 0)
            }
        }

        try {
            val foundWebShortcutList = getFoundWebShortcutList()
            Logger.d(TAG, "上报 foundWebShortcutList $foundWebShortcutList")
            // Uses the same Gson-to-JSONArray conversion as reportWebShortcutList, applied to the
            // stored found list.
            val foundWebShortcutListJsonArray =
                JSONArray(gson.toJson(foundWebShortcutList))
            val service = ServiceManager.webSocketService
            val response = service?.reportDeviceMessage(
                StaticDataManager.getDeviceID(), IWebSocketService.ReportType.Update, mapOf(
                    "foundWebShortcutList" to foundWebShortcutListJsonArray
                )
            )
            Logger.d(TAG, "上报 foundWebShortcutList res > $response")
            return response
        } catch (e: Exception) {
            Logger.e(TAG, "上报 foundWebShortcutList 失败 ${e.message}")
            return null
        }
    }
}
