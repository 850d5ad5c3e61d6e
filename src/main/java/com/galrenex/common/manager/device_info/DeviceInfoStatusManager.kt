/*
 * Reports this device's stored state over the long-lived WebSocket connection as a sequence of
 * Update messages. `initialize` launches a coroutine that waits for the WebSocket service and then
 * registers a connect-status callback, so each time that callback fires the full `connectedReport`
 * runs. `reportDeviceInfo` runs the same report at once, and adds the camera list, when a context
 * is supplied and the link is already up. `handleMultiChannelDevicesData` compares stored
 * multi-channel split entries with local devices and reports a validated or rebuilt
 * `screenSortList`. When stale entries exist it also reports a cleaned `multiChannelDevices`, and
 * it saves that data locally if the send fails. State is limited to two boolean flags and one
 * shared IO coroutine scope.
 */
package com.galrenex.common.manager.device_info

import android.content.Context
import android.util.Log
import com.galrenex.common.log.Logger
import com.galrenex.common.manager.camera.base.BaseCameraManager
import com.galrenex.common.manager.hardware.relay.RelayManager
import com.galrenex.common.repository.DeviceInfoRepository
import com.galrenex.common.repository.DeviceRepository
import com.galrenex.common.repository.pannels.PannelsRepository
import com.galrenex.common.repository.security.SecurityRepository
import com.galrenex.common.repository.theme.ThemeRepository
import com.galrenex.common.service_manager.ConnectStatusCallback
import com.galrenex.common.service_manager.IWebSocketService
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.common.service_manager.ServiceType
import com.galrenex.common.static_message.StaticDataManager
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * DeviceInfoStatusManager负责管理设备信息的上报工作
 */
object DeviceInfoStatusManager {
    const val TAG = "DeviceInfoStatusManager"

    /**
     * SupervisorJob keeps one failed report coroutine from cancelling the scope, so later reports
     * can still be launched.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Guards `registerListeners` so a repeated call does not add a second callback, which would
     * make every connection run the report again.
     */
    private var isListenerRegistered = false // 标志位，确保监听器只注册一次
    /**
     * Set synchronously right after the launch, so a second `initialize` call returns even while
     * registration is still waiting for the service.
     */
    private var isInitialized = false // 是否已完成初始化

    /**
     * 初始化设备信息状态管理器
     */
    fun initialize() {
        if (isInitialized) {
            Log.d(TAG, "[initialize] 正在初始化或者已经初始化过了")
            return
        }

        // The wait for the service happens inside the IO scope, so the caller is never blocked.
        scope.launch {
            // 长连接服务绑定后再注册监听器
            ServiceManager.runWhenServiceReady<IWebSocketService, Unit>(ServiceType.WebSocketService) {
                registerListeners()
            }
        }

        isInitialized = true
    }

    /**
     * 注册长连接状态监听器
     * 当长连接握手成功时执行一次上报任务
     */
    private fun registerListeners() {
        if (isListenerRegistered) {
            Log.d(TAG, "监听器已经注册过了")
            return
        }
        Log.d(TAG, "开始监听长连接状态变化")
        // The callback runs the whole report each time it fires, so a reconnect re-sends every
        // field below.
        ServiceManager.webSocketService?.registerConnectStatusListener(ConnectStatusCallback({
            Log.d(TAG, "长连接已连接")
            connectedReport() // 上报设备信息与安防
        }))
        isListenerRegistered = true // 标记监听器已注册，避免重复注册
    }

    /**
     * 长连接已连接上报函数
     */
    private suspend fun connectedReport(context: Context? = null) {
        // `context` is null when called from the connect callback, so the camera list at the end
        // is only reported through `reportDeviceInfo`. Each message uses a safe call, so a null
        // service skips that message and the rest still run in order.
        Logger.d(TAG, "connectedReport")
        val deviceId = StaticDataManager.getDeviceID()
        // 上报场景快捷方式
        ServiceManager.webSocketService?.reportDeviceMessage(
            deviceId,
            IWebSocketService. ReportType. Update,
            mapOf(
                "screenList1" to PannelsRepository.getScreenList("screenList1"),
                "screenList2" to PannelsRepository.getScreenList("screenList2"),
                "screenList3" to PannelsRepository.getScreenList("screenList3"),
                "screenList4" to PannelsRepository.getScreenList("screenList4"),
                "screenList5" to PannelsRepository.getScreenList("screenList5"),
                "screenList6" to PannelsRepository.getScreenList("screenList6")
            )
        )
        // 上报面板列表
        val theme = ThemeRepository.theme
        // Panel IDs starting with "custom_webShortcut_" are left out. The theme value also serves
        // as a key for its own layout: with theme "classic", the message holds "theme" to
        // "classic" and "classic" to that layout.
        ServiceManager.webSocketService?.reportDeviceMessage(
            deviceId,
            IWebSocketService. ReportType. Update,
            mapOf(
                "showablePannels" to PannelsRepository.getShowablePannels(). filterNot {
                    it.startsWith(
                        "custom_webShortcut_"
                    )
                },
                "theme" to theme,
                theme to ThemeRepository. getLayoutInfo(theme)
            )
        )
        Log. d(TAG, "上报版本信息与安防状态")
        // "fwVersion" is filled from the same app version name as "appVersion", and
        // "zigbeeVersion" is the constant "1.0.0".
        ServiceManager.webSocketService?.reportDeviceMessage(
            deviceId,
            IWebSocketService. ReportType. Update,
            mapOf(
                "appVersion" to StaticDataManager. getAppVersionName(),
                "sysVersion" to StaticDataManager. getRomVersion(),
                "fwVersion" to StaticDataManager. getAppVersionName(),
                "cubeVersion" to StaticDataManager. getCubeVersion(),
                "zigbeeVersion" to "1.0.0",
                "securityType" to SecurityRepository.securityType,
                "securitySetting1" to SecurityRepository. getSecuritySetting1(),
                "securitySetting2" to SecurityRepository. getSecuritySetting2(),
                "securitySetting3" to SecurityRepository. getSecuritySetting3()
            )
        )
        // `multiChannelDevices` is always sent (an empty map by default), but `screenSortList` is
        // added only when non-empty.
        val multiChannelDevicesMap = mutableMapOf<String, Any?>()
        // 上报多通道拆分的 本地存储数据 & 上报多通道拆分的 当前屏上的内容
        val multiChannelDevices = DeviceInfoRepository.getDeviceInfoParam("multiChannelDevices", Map::class.java, emptyMap<String, Any>())
        multiChannelDevicesMap["multiChannelDevices"] = multiChannelDevices

        // The anonymous TypeToken subclass keeps the full generic type `Map<String,
        // List<String>>`, so Gson can deserialize the nested list values.
        val type = object : TypeToken<Map<String, List<String>>>() {}.type
        val screenSortList = DeviceInfoRepository.getDeviceInfoParam("screenSortList", type, emptyMap<String, List<String>>())
        if (screenSortList.isNotEmpty()) {
            multiChannelDevicesMap["screenSortList"] = screenSortList
        }

        ServiceManager.webSocketService?.reportDeviceMessage(
            deviceId,
            IWebSocketService. ReportType. Update,
            multiChannelDevicesMap
        )

        Logger.d(TAG,"上报中控屏支持功能")
        ServiceManager.webSocketService?.reportDeviceMessage(
            deviceId,
            IWebSocketService. ReportType. Update,
            mapOf(
                "isSupportMatterBridge" to true,
            )
        )

        Logger.d(TAG,"上报中控屏 turboMode")
        ServiceManager.webSocketService?.reportDeviceMessage(
            deviceId,
            IWebSocketService. ReportType. Update,
            mapOf(
                "turboMode" to DeviceInfoRepository.getDeviceInfoParam("turboMode", Boolean::class.javaPrimitiveType!!, false),
            )
        )

        // Relay config is sent only on devices that support relays. Relay state is sent only when
        // it is non-null.
        val isSupport = RelayManager.isSupportRelay()
        if (isSupport){
            Logger.d(TAG, "上报中控屏继电器配置")
            ServiceManager.webSocketService?.reportDeviceMessage(
                deviceId,
                IWebSocketService.ReportType.Update,
                RelayManager.getReportConfig()
            )

            val stateMap = RelayManager.getRelayReportState()
            if (stateMap != null){
                Logger.d(TAG, "上报中控屏继电器状态")
                ServiceManager.webSocketService?.reportDeviceMessage(
                    deviceId,
                    IWebSocketService.ReportType.Update,
                    stateMap
                )
            }
        }

        context?.let {
            BaseCameraManager.getInstance().reportCameraList(it)
        }
    }

    /**
     * 如果不方便监听长连接状态，可以使用这个方法上报
     */
    fun reportDeviceInfo(context: Context) {
        Logger.d(TAG, "调用reportDeviceInfo")
        val service = ServiceManager.webSocketService
        // Comparing with `== true` treats a null service as not connected. In that case nothing is
        // queued for later.
        if (service?.isConnected() == true) {
            Log.d(TAG, "长连接已连接，直接执行上报")
            scope.launch {
                connectedReport(context)
            }
        } else {
            Log.d(TAG, "长连接未连接，无法执行上报")
        }
    }

    /**
     * 处理并发送多通道设备数据
     */
    suspend fun handleMultiChannelDevicesData(context: Context?) {
        try {
            // 获取本地所有设备ID
            val localDeviceIds = DeviceRepository.getInstance(context!!).getAllDevices().map { it.deviceId }.toSet()
            Logger.i(TAG, "handleMultiChannelDevicesData 开始执行diff, 收集到所有的deviceId: $localDeviceIds")

            // 获取长连接的 multiChannelDevices 数据
            val multiChannelDevices = DeviceInfoRepository.getDeviceInfoParam("multiChannelDevices", Map::class.java, emptyMap<String, Any>())
            Logger.i(TAG, "handleMultiChannelDevicesData 获取长连接的 params $multiChannelDevices")

            // diff出多通道拆分中存在但已被删除设备的多通道id
            val diffResult = multiChannelDevices.keys.filter { !localDeviceIds.contains(it) }
            val wipeMap = diffResult.associateWith { null }
            Logger.i(TAG, "handleMultiChannelDevicesData diff出多通道拆分中存在已被删除设备的数据 $wipeMap")

            val compactDevicesToReport: MutableMap<String, Any?> = mutableMapOf()
            if(wipeMap.isNotEmpty()) {
                // 构建清理后的最终数据
                val cleanedDevices = multiChannelDevices.filterNot { wipeMap.containsKey(it.key) }
                compactDevicesToReport["multiChannelDevices"] = cleanedDevices
                Logger.i(TAG, "发现长连接multiChannelDevices字段存在无效设备，将发指令清理: $cleanedDevices")
            }

            // 上报中控屏数据 &。检测数据是否正确
            val type = object : TypeToken<Map<String, List<String>>>() {}.type
            // A null default lets a missing value fall to the rebuild branch, because
            // `isValidScreenSortList(null)` is false. An empty map passes as valid and is reported
            // as empty.
            val screenSortList: Map<String, List<String>>? = DeviceInfoRepository.getDeviceInfoParam<Map<String, List<String>>?>("screenSortList", type, null)
            Logger.i(TAG, "screenSortList 数据检查 1 : $screenSortList")
            val setScreenSortList  = when {
                isValidScreenSortList(screenSortList) -> {
                    Logger.i(TAG, "screenSortList 数据检查 2 : $screenSortList")
                    screenSortList ?: emptyMap()
                }
                else -> {
                    Logger.i(TAG, "screenSortList 数据检查 3 : $screenSortList")
                    val params  = mutableMapOf<String, Any?>()
                    for (i in 1..6) {
                        val paramKey = "screenList$i"
                        // These lists come from DeviceInfoRepository, while `connectedReport`
                        // reads them from PannelsRepository. Only non-empty lists become inputs to
                        // the rebuild.
                        val screenList = DeviceInfoRepository.getDeviceInfoParam(paramKey, List::class.java, emptyList<String>())
                        if (screenList.isNotEmpty()) {
                            params[paramKey] = screenList
                        }
                    }
                    params["multiChannelDevices"] = multiChannelDevices
                    params["screenSortList"] = screenSortList
                    Logger.i(TAG, "screenSortList 数据检查 4 : $params")

                    // The rebuilt map replaces the stored `screenSortList` outright. The stored
                    // value put into params is ignored, because its key does not start with
                    // "screenList".
                    sanitizeScreenSortListIfNeededSimple(params)
                }
            }


            val screenSortListToReport = mapOf("screenSortList" to setScreenSortList)
            Logger.i(TAG, "screenSortList 数据检查 5 : $screenSortListToReport")
            Logger.i(TAG, "screenSortList 数据检查 最终上报的清洗完的screenSortList数据 : $screenSortListToReport")

            // The `screenSortList` message is always sent, even when empty, before the cleanup
            // check.
            ServiceManager.webSocketService?.reportDeviceMessage(
                StaticDataManager.getDeviceID(),
                IWebSocketService. ReportType. Update,
                screenSortListToReport
            )

            // With no stale entries there is nothing to clean, so no second message is sent and
            // nothing is saved.
            if (compactDevicesToReport.isEmpty()) {
                return
            }
            Logger.i(TAG, "最终上报的清理数据：$compactDevicesToReport")

            var result: JSONObject? = null
            // A null service leaves `result` null, which the check below treats as a failed send.
            ServiceManager.webSocketService?.reportDeviceMessage(
                StaticDataManager.getDeviceID(),
                IWebSocketService. ReportType. Update,
                compactDevicesToReport
            )?.let { response ->
                result = response
            }

            try {
                // A response without an "error" key makes `getInt` throw. The outer catch handles
                // it, so nothing is saved in that case.
                if (result == null || result!!.getInt("error") != 0) {
                   // 长连接指令发送失败 或者 error不为0， 保存失败数据到本地
                    try {
                        // Each non-null value is saved as a JSON string under its own key, here
                        // "multiChannelDevices". A value that is not a Map fails the cast and
                        // lands in the inner catch.
                        compactDevicesToReport.forEach { (key, value) ->
                            if (value != null) {
                                val valueJson = JSONObject(value as Map<*, *>).toString()
                                DeviceInfoRepository.setDeviceInfoParam(key, valueJson)
                            }
                        }

                    } catch (e: Exception) {
                        Logger.e(TAG, "handleMultiChannelDevicesData 保存失败数据异常 inner：${e.message}")
                    }
                }
            } catch (e: Exception) {
                Logger.e(TAG, "handleMultiChannelDevicesData 保存失败数据异常 outer：${e.message}")
            }
        } catch (e: Exception) {
            Logger.e(TAG, "handleMultiChannelDevicesData 保存失败数据异常 outer：${e.message}")
        }
    }

    /**
     * True only for a Map whose every key starts with "screenList" and whose every value is a list
     * of strings. {"screenList1": ["ab"]} passes, {"screenList1": [1]} fails, and an empty map
     * passes.
     */
    fun isValidScreenSortList(raw: Any?): Boolean {
        if (raw !is Map<*, *>) return false
        return raw.all { (k, v) ->
            k is String &&
                    k.startsWith("screenList") &&
                    v is List<*> &&
                    v.all { it is String }
        }
    }

    /**
     * Builds a new screenListX to ID-list map from the raw screenListX params, expanding device
     * IDs by their multi-channel mapping. A non-Map `multiChannelDevices` is treated as empty, so
     * every ID is kept as is.
     */
    fun sanitizeScreenSortListIfNeededSimple(
        params: Map<String, Any?>
    ): Map<String, List<String>> {
        val repairedMap = mutableMapOf<String, List<String>>()
        val multiDevicesMap = when (val temp = params["multiChannelDevices"]) {
            is Map<*, *> -> temp
            else -> emptyMap<Any, Any>()
        }

        params.forEach { (fullKey, value) ->
            if (fullKey.startsWith("screenList")) {
                val tempList = value as? List<*> ?: return@forEach
                if (tempList.isEmpty()) return@forEach

                val newList = mutableListOf<String>()
                Logger.i(TAG, "sanitizeScreenSortListIfNeededSimple 第一层 screenListX：$fullKey")
                tempList.forEach { originalId ->
                    if (originalId is String && !originalId.contains("_")) {
                        Logger.i(TAG, "sanitizeScreenSortListIfNeededSimple 第二层 screenListX中的deviceid：$originalId")
                        // IDs longer than 10 characters are also dropped.
                        if (originalId.length > 10) return@forEach
                        val mapping = multiDevicesMap[originalId]
                        // This `when` has no else branch, so a mapping that is neither null nor a
                        // List drops the ID. Example: "d1" mapped to ["all", "1", "2"] yields
                        // ["d1", "d1_1", "d1_2"]; mapped to ["1"] it yields only ["d1_1"]; with no
                        // mapping or an empty list, "d1" stays.
                        when (mapping) {
                            null -> {
                                newList.add(originalId)
                            }

                            is List<*> -> {
                                if (mapping.isEmpty()) {
                                    newList.add(originalId)
                                } else {
                                    if (mapping.any { it == "all" }) newList.add(originalId)
                                    mapping.forEach { if (it is String && it != "all") newList.add("${originalId}_$it") }
                                }
                            }
                        }
                    }
                }
                // Lists that end up empty are left out, so their screenList key is absent from the
                // result rather than present and empty.
                if (newList.isNotEmpty()) {
                    Logger.i(TAG, "sanitizeScreenSortListIfNeededSimple 第三层 最终的赋值screenListX中的deviceid：$newList")
                    repairedMap[fullKey] = newList
                }
            }
        }
        return repairedMap
    }

}
