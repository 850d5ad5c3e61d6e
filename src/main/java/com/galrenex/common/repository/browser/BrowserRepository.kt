/*
 * Keeps the website list in a StateFlow, first filled from the JSON cached by SecureConfigManager
 * and then replaced by each emission of the device-info "websites" flow. Every replacement is
 * published, saved back as JSON, and followed by IO-thread jobs that fill in each entry's iconUrl.
 * Those jobs write one entry at a time through updateSingleIcon, which locks on the repository,
 * copies the current list, swaps the entry and saves again.
 */
package com.galrenex.common.repository.browser

import android.content.Context
import android.util.Log
import com.galrenex.common.log.Logger
import com.galrenex.common.repository.DeviceInfoRepository
import com.galrenex.common.setting_config.SecureConfigManager
import com.galrenex.common.utils.WebUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class BrowserRepository(context: Context) {

    private val TAG = "BrowserRepository"

    /**
     * SupervisorJob keeps one failing icon job from cancelling the others; loadIconsAsync moves
     * its work to IO.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private val _browserList = MutableStateFlow<List<Website>>(emptyList())
    val browserListStateFlow: StateFlow<List<Website>> = _browserList.asStateFlow()

    fun getBrowserListFromDeviceInfo(): Flow<List<Website>> {
        // The anonymous TypeToken keeps the List<Website> element type, which erasure would
        // otherwise drop, so Gson can build Website objects.
        val type = object : TypeToken<List<Website>>() {}.type
        return DeviceInfoRepository.getDeviceInfoParamFlow("websites", type, emptyList())
    }

    // 全局实例
    companion object {
        @Volatile
        private var instance: BrowserRepository? = null

        fun getInstance(context: Context): BrowserRepository {
            // Double-checked locking: the @Volatile read skips the lock once set, and the second
            // check inside the lock stops two threads from each building an instance.
            return instance ?: synchronized(this) {
                instance ?: BrowserRepository(context.applicationContext).also {
                    instance = it
                }
            }
        }
    }

    // 首次加载：先读取本地存储，再同步最新数据
    suspend fun loadInitialData() {
        // The cached list is published before the device-info flow emits, so observers see data
        // straight away.
        _browserList.value = getBrowserListFromStorage()

        // 同步最新数据
        getBrowserListFromDeviceInfo().collect { list ->
            updateBrowserList(list)  // 触发异步图标加载
            Log.d(TAG, "getBrowserListFromDeviceInfo: $list")
        }
        // Reached only once the device-info flow completes.
        Logger.d(TAG, "loadInitialData: ${_browserList.value}")
    }

    private fun getBrowserListFromStorage(): List<Website> {
        return try {
            // removeSurrounding strips a quote only when both ends have one, e.g. "\"[]\"" becomes
            // "[]".
            val json = SecureConfigManager.getString("WEBSITE_LIST")
                .removeSurrounding("\"")  // 移除字符串首尾引号
            Gson().fromJson<List<Website>>(json, object : TypeToken<List<Website>>() {}.type)
                ?: emptyList()
        } catch (e: Exception) {
            // Any parse failure falls back to an empty list.
            emptyList()
        }
    }

    private fun saveBrowserListToStorage(websites: List<Website>) {
        SecureConfigManager.putString("WEBSITE_LIST", Gson().toJson(websites))
    }

    /**
     * associateBy keeps the last entry when two websites share a URL.
     */
    fun updateBrowserList(websites: List<Website>) {
        // 保存旧数据用于对比
        val oldData = _browserList.value.associateBy { it.url }

        // 立即更新内存和数据库
        _browserList.value = websites
        saveBrowserListToStorage(websites)

        // 异步加载新图标
        loadIconsAsync(websites, oldData)
    }

    private fun loadIconsAsync(
        websites: List<Website>,
        oldData: Map<String, Website>
    ) {
        scope.launch(Dispatchers.IO) {
            websites.map { website ->
                async {
                    // 跳过不需要更新的网站
                    if (!needsFaviconUpdate(website, oldData)) {
                        // A site that already had an icon gets its old iconUrl copied onto the new
                        // entry instead of a fresh fetch.
                        oldData[website.url]?.iconUrl?.let { icon ->
                            updateSingleIcon(website.url, icon)
                        }
                        return@async
                    }

                    // 异步获取图标（不阻塞主线程）
                    val iconUrl = WebUtils.getFaviconUrl(website.url)

                    // 确保图标加载后立即更新内存和数据库
                    updateSingleIcon(website.url, iconUrl)
                }
            }.awaitAll()  // 等待所有图标加载完成
        }
    }

    /**
     * If a later update removed the URL, index is -1 and the result is dropped; with duplicate
     * URLs only the first match is changed.
     */
    private fun updateSingleIcon(url: String, icon: String?) = synchronized(this) {
        val currentList = _browserList.value.toMutableList()
        val index = currentList.indexOfFirst { it.url == url }
        if (index == -1) return

        currentList[index] = currentList[index].copy(iconUrl = icon)
        _browserList.value = currentList
        saveBrowserListToStorage(currentList)  // 更新SP缓存
    }

    private fun needsFaviconUpdate(newSite: Website, oldData: Map<String, Website>): Boolean {
        // True when the URL is new or its old entry had no icon; false only for a known URL with
        // an iconUrl.
        return oldData[newSite.url] == null || oldData[newSite.url]?.iconUrl == null
    }

    val browserList: List<Website>
        get() = _browserList.value

}
