/*
 * Watches the local network over mDNS for two service types, turns each resolved service into a
 * WebShortcutInfo, keeps the found list in WebShortcutRepository and reports that list over the
 * websocket service. initialize starts a coroutine that combines the user info flow with the
 * auto-search flow: a non-empty apikey with auto-search on starts listening through initListener,
 * and anything else calls removeListener, which clears and reports an empty list. Callbacks from
 * MdnsManager arrive through webShortcutListener, which adds, updates or removes entries and then
 * tells the registered WebShortcutMDNSListener objects. All asynchronous work runs in managerScope
 * on the IO dispatcher.
 */
package com.galrenex.common.manager.web_shortcut

import android.content.Context
import android.util.Log
import com.galrenex.common.lan.MdnsManager
import com.galrenex.common.lan.lan_info.LanServiceData
import com.galrenex.common.log.Logger
import com.galrenex.common.repository.UserRepository
import com.galrenex.common.repository.web_shortcut.WebShortcutInfo
import com.galrenex.common.repository.web_shortcut.WebShortcutRepository
import com.galrenex.common.repository.web_shortcut.WebShortcutType
import com.galrenex.common.service_manager.IWebSocketService
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.common.static_message.StaticDataManager
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

object WebShortcutMDNSManager {

    private const val TAG = "WebShortcutMDNSManager"
    /**
     * Only moves forward from INIT, so a second call to initialize returns at once and the flows
     * are collected at most once.
     */
    private var initStatus = InitStatus.INIT

    private val gson = Gson()

    /**
     * The SupervisorJob keeps one failing launch from cancelling the others that share this scope.
     */
    private val managerScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    // 监听器
    private val mdnsListenerMap = mutableListOf<WebShortcutMDNSListener>()
    /**
     * Handle returned by MdnsManager.addJmdnsListener and passed back to removeJmdnsListener; it
     * is null while nothing is registered.
     */
    private var mdnsServiceListener: MutableMap<String, Int>? = null

    // 需要监听的 mDNS 服务类型
    private val WEB_SHORTCUT_SERVICE_TYPES = listOf("_ewelink._tcp.local.", "_home-assistant._tcp.local.")

    /**
     * One callback object serves both service types in WEB_SHORTCUT_SERVICE_TYPES.
     */
    private val webShortcutListener = object : MdnsManager.CKServiceListener {

        /**
         * 清空 缓存的发现列表
         */
        override fun cleanLanStatusCallback() {
            Log.d(TAG, "[cleanLanStatusCallback] call")
            // Clears the found list but reports the empty list only when a websocket service
            // exists and is connected, unlike removeListener, which always tries to report.
            managerScope.launch {
                val newList = listOf<WebShortcutInfo>()
                WebShortcutRepository.setFoundWebShortcutList(newList)
                ServiceManager.webSocketService?.let {
                    if (it.isConnected()) {
                        reportFoundWebShortcutList(newList)
                    }
                }
            }
        }

        /**
         * 发现mdns服务可以解析时的回调
         */
        override fun serviceResolved(lanServiceData: LanServiceData) {
            // Runs createWebShortcutFromService on the caller's thread; only the storing and
            // reporting steps inside it are launched.
            Log.d(TAG, "[serviceResolved] 发现服务: ${lanServiceData}")
            // 数据结构 lanServiceData 见 LanServiceData
            // 取出 自己所需要的数据，且其 类型有 webShortcut
            createWebShortcutFromService(lanServiceData)
        }

        /**
         * 发现mdns服务被移除了的回调
         */
        override fun serviceRemoved(lanServiceData: LanServiceData) {
            Logger.d(TAG, "[serviceRemoved] 服务移除: ${lanServiceData}")
            val serviceName: String = lanServiceData.name
            // An empty name matches nothing useful, so the callback is ignored.
            if (serviceName.isNotEmpty()) {
                managerScope.launch {
                    // The found entry is looked up by its service name to get the id that was
                    // taken in createWebShortcutFromService; the service name is used otherwise.
                    val shortcutId = WebShortcutRepository.getFoundWebShortcutList()
                        .find { it.name == serviceName }?.id ?: serviceName
                    // The same id is used for the stored list, the report and the listener
                    // notification, so all three agree.
                    val newList = WebShortcutRepository.removeFoundWebShortcutById(shortcutId)
                    WebShortcutRepository.setFoundWebShortcutList(newList)
                    reportFoundWebShortcutList(newList)
                    notifyWebShortcutRemove(shortcutId)
                }
            }
        }
    }

    /**
     * 添加监听器
     */
    fun addListener(listener: WebShortcutMDNSListener) {
        // Duplicates are refused, so a listener is notified once per event, in registration order.
        if (!mdnsListenerMap.contains(listener)) {
            mdnsListenerMap.add(listener)
        }
    }

    /**
     * 移除监听器
     */
    fun removeListener(listener: WebShortcutMDNSListener) {
        mdnsListenerMap.remove(listener)
    }

    /**
     * 初始化方法
     */
    fun initialize(context: Context) {
        if (initStatus != InitStatus.INIT) {
            Logger.d(TAG, "[initialize] 正在初始化或者已经初始化过了")
            return
        }

        initStatus = InitStatus.INITIALIZING

        // combine emits whenever either flow emits, pairing the latest values; collect() has no
        // action and only drives the transform, so this coroutine runs as long as the flows do.
        managerScope.launch {

            // 订阅 apikey 属性 和 autoSearchWebShortcutFlow 的变化
            // combine(Flow1<T1>, Flow2<T2>, transform: suspend (T1, T2) -> R): Flow<R>

            combine(
                UserRepository.getInstance(context).getUserInfoFlow(),
                WebShortcutRepository.getAutoSearchWebShortcutFlow()
            ){ userInfo, autoSearch ->
                if(userInfo.apikey != "" && autoSearch) {
                    // Example: apikey "abc" with autoSearch true starts listening; switching
                    // autoSearch to false, or an empty apikey, stops it and clears the found list.
                    initListener(context)
                } else {
                    removeListener()
                }
            }.collect()
        }

        // Set as soon as the collecting coroutine is launched, not when collection ends.
        initStatus = InitStatus.INITIALIZED
    }

    /**
     * 初始化listener
     */
    fun initListener(context: Context) {

        // Drops any earlier registration first so a repeated call does not register a second
        // listener; this also clears and reports an empty list before the new search.
        removeListener()

        managerScope.launch {
            try {
                Logger.d(TAG, "【initListener】 开始mDNS监听")

                // If addJmdnsListener throws, the error is only logged and mdnsServiceListener
                // stays null.
                mdnsServiceListener = MdnsManager.addJmdnsListener(
                    context,
                    WEB_SHORTCUT_SERVICE_TYPES,  // 指定服务类型
                    webShortcutListener
                )

            } catch (e: Exception) {
                Logger.e(TAG, "[initListener]异常，e： ${e}")
            }
        }
    }

    /**
     * 移除listener
     */
    fun removeListener() {
        Logger.d(TAG, "[removeListener] 停止mDNS监听")
        // The list is cleared synchronously while the report is launched, so callers see the empty
        // list at once.
        WebShortcutRepository.setFoundWebShortcutList(listOf())
        managerScope.launch{
            reportFoundWebShortcutList(listOf())
        }
        // The field is set to null right away, while the actual removal runs later in the scope,
        // so a following call finds no handle to remove again.
        mdnsServiceListener?.let { listener ->
            managerScope.launch {
                MdnsManager.removeJmdnsListener(listener)
            }
            mdnsServiceListener = null
        }
    }


    /**
     * 从 LanServiceData 中 构造 WebShortcutInfo
     */
    private fun createWebShortcutFromService(lanServiceData: LanServiceData) {
        try {

            val webShortcut = when {
                // Checked before the ihost case, so a fullName containing both words is treated as
                // Home Assistant; a missing uuid or internal_url becomes an empty string.
                lanServiceData.fullName.contains("home-assistant") -> {
                    WebShortcutInfo(
                        id = lanServiceData.txt["uuid"] ?: "",
                        name = lanServiceData.name,
                        url = lanServiceData.txt["internal_url"] ?: "",
                        type = WebShortcutType.HA,
                    )
                }

                // ihost
                lanServiceData.fullName.contains("ihost") -> {
                    // The id comes from the "id" TXT entry, or an empty string when it is absent.
                    val port = lanServiceData.txt["id"] ?: ""
                    // 取第一个 IPv4 地址
                    var ip: String? = null
                    kotlin.run breaking@{
                        lanServiceData.hostAddresses.forEach { address ->
                            if (!address.contains(":")) {
                                ip = address
                                return@breaking
                            }
                        }
                    }
                    WebShortcutInfo(
                        id = port,
                        name = lanServiceData.name,
                        url = "http://${ip}/cast",
                        type = WebShortcutType.CAST,
                    )
                }

                else -> {
                    // Any other service type produces no shortcut and is ignored.
                    null
                }
            }

            if (null != webShortcut) {

                // A shortcut already added by the user (per isAddedHaWebShortcutById) is not put
                // in the found list.
                if (WebShortcutRepository.isAddedHaWebShortcutById(webShortcut.id)) {
                    Log.d(TAG, "webShortcut 已存在，不重复添加，webShortcut： $webShortcut")
                    return
                }

                // Matching is by id: a new id notifies listeners and adds the entry, the same id
                // with a new url updates it, and the same id and url does nothing.
                val existingShortcut = WebShortcutRepository.getFoundWebShortcutList().find { it.id == webShortcut.id }

                if (null == existingShortcut) {
                    Logger.d(TAG, "添加发现的WebShortcut: ${webShortcut.name}, url: ${webShortcut.url}")
                    notifyWebShortcutDiscovered(webShortcut)

                    managerScope.launch {
                        val newList = WebShortcutRepository.addFoundWebShortcut(webShortcut)
                        WebShortcutRepository.setFoundWebShortcutList(newList)
                        reportFoundWebShortcutList(newList)
                    }
                } else if (existingShortcut.url != webShortcut.url) {
                    // URL不同，更新现有WebShortcut

                    Logger.d(TAG, "更新发现的WebShortcut: ${webShortcut.name}, url: ${webShortcut.url}")
                    // The update is stored synchronously; only the report is launched.
                    val newList = WebShortcutRepository.updateFoundWebShortcut(webShortcut)
                    WebShortcutRepository.setFoundWebShortcutList(newList)
                    managerScope.launch {
                        reportFoundWebShortcutList(newList)
                    }
                }
            }
        } catch (e: Exception) {
            // Any exception while building or storing the shortcut is logged and the service is
            // skipped.
            Logger.e(TAG, "处理WebShortcut服务失败: ${e.message}")
        }
    }

    /**
     * 上报发现的WebShortcut列表
     */
    private suspend fun reportFoundWebShortcutList(
        foundWebShortcutList: List<WebShortcutInfo>,
    ) {
        // 搜索时，不上报
        if (WebShortcutRepository.getSearchWebShortcut()) return
        // Nothing is sent while the repository's search flag is set; res is null when no websocket
        // service exists, and a failed send is only logged.
        try {

            Logger.d(TAG, "上报 foundWebShortcutList $foundWebShortcutList")
            // The list goes under the key "foundWebShortcutList" as an Update report for this
            // device's id.
            val res = ServiceManager.webSocketService?.reportDeviceMessage(
                deviceid = StaticDataManager.getDeviceID(),
                actionType = IWebSocketService.ReportType.Update,
                params = mapOf("foundWebShortcutList" to foundWebShortcutList),
            )
            Logger.d(TAG, "上报 foundWebShortcutList res > ${res}")

        } catch (e: Exception) {
            Logger.e(TAG, "上报 foundWebShortcutList 失败 ${e.message}")
        }
    }

    /**
     * 通知WebShortcut被发现
     */
    private fun notifyWebShortcutDiscovered(webShortcut: WebShortcutInfo) {
        // Listeners are called on the caller's thread.
        mdnsListenerMap.forEach {
            it.onDiscoveredWebShortcut(webShortcut)
        }
    }

    /**
     * 通知WebShortcut被移除   从局域网中 移除了service
     */
    private fun notifyWebShortcutRemove(webShortcutId: String) {
        mdnsListenerMap.forEach {
            it.onRemoveWebShortcut(webShortcutId)
        }
    }

    /**
     * 初始化状态枚举
     */
    enum class InitStatus {
        /**
         * Compared only in initialize.
         */
        INIT,           // 未初始化
        INITIALIZING,   // 初始化中
        INITIALIZED     // 已初始化
    }

    /**
     * WebShortcut监听器
     */
    interface WebShortcutMDNSListener {
        /**
         * WebShortcut被发现时回调
         */
        fun onDiscoveredWebShortcut(webShortcut: WebShortcutInfo)

        /**
         * WebShortcut被移除时回调 从局域网中 移除了service
         */
        fun onRemoveWebShortcut(webShortcutId: String){}
    }
}
