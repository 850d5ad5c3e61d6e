/*
 * Links the Zigbee side to the WebSocket service. Once the service is bound, it registers a
 * connect callback that reports the network role and time zone, a result handler that starts or
 * stops device discovery on server request, and a handler for sub-device deletions sent by the
 * server. registerListeners must run first so the lifecycle scope exists for deletion work. While
 * the z2m gateway is offline, deletions are kept in a persisted MAC set, and onSubDeviceReady
 * later consumes an entry once that device is known again. Device status and extra data are sent
 * to the cloud as Update reports.
 */
package com.galrenex.zigbee

import android.util.Log

import androidx.lifecycle.LifecycleCoroutineScope

import com.galrenex.common.log.Logger
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.protocol.functions.StatelessFunction
import com.galrenex.common.repository.CommonDataRepository
import com.galrenex.common.service_manager.ConnectStatusCallback
import com.galrenex.common.service_manager.IWebSocketService
import com.galrenex.common.service_manager.ServiceBindStateListener
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.common.service_manager.ServiceType
import com.galrenex.common.service_manager.SubDevice
import com.galrenex.common.setting_config.ConfigConstants
import com.galrenex.common.setting_config.SecureConfigManager
import com.galrenex.common.setting_config.UIIDCommonConfig
import com.galrenex.zigbee.business.convertmodel.ConvertModelManager
import com.galrenex.zigbee.business.network_role.ZigbeeNetworkRoleManager
import com.galrenex.zigbee.business.timezone.TimeZoneSync
import com.galrenex.zigbee.config.IgnoredParamsKeys
import com.galrenex.zigbee.device.ZigbeeDeviceManager

import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex

/**
 * Zigbee 与 websocket 相关功能
 */
object ZigbeeWebSocketManager {
    private const val TAG = "ZigbeeManager[WS]"

    // zigbee 设备添加/停止添加
    private const val ADD_SUB_DEV_STATE = "ADD_SUB_DEV_STATE"
    private const val SUB_DEVICE_DELETE_ACTION = "SUB_DEVICE_DELETE_ACTION"

    private val reportMutex = Mutex()

    /**
     * Set by registerListeners; deletion messages are launched on it, and while it is null they
     * are only logged and dropped.
     */
    internal var scope: LifecycleCoroutineScope? = null

    /**
     * Lazy, so one listener instance serves both the deferred bind path and the direct call in
     * initWebSocket; each onBound call registers all three handlers on the current service.
     */
    private val _websocketServiceBindStateListener by lazy {
        object : ServiceBindStateListener {
            override fun onBound() {
                Logger.d(TAG, "ServiceBindStateListener onBound")

                val webSocketService = ServiceManager.webSocketService
                webSocketService?.apply {
                    // On every connect, role and time zone are reported first; the
                    // model-conversion check starts only if the z2m gateway is online at that
                    // moment.
                    registerConnectStatusListener(
                        ConnectStatusCallback(connected = {
                            connectedReport()
                            if (TopicHandler.online) {
                                // 触发一次检测
                                ConvertModelManager.startCheck()
                            }
                        })
                    )
                }

                // 注册配网回调
                webSocketService?.apply {
                    // The Int returned to the service is the code from
                    // handleAddOrStopDeviceFromServerWithResult: 0 on success, 400, 401 or 402 on
                    // failure.
                    registerSubDeviceHandlerResultListener(
                        ADD_SUB_DEV_STATE,
                        object : IWebSocketService.SubDeviceHandlerResultListener {
                            override suspend fun onReceivedWSMessageWithResult(message: Map<String, Any?>): Int {
                                return handleAddOrStopDeviceFromServerWithResult(message)
                            }

                        }
                    )
                }

                // 注册 删除通道
                webSocketService?.apply {
                    registerSubDeviceHandlerListener(
                        SUB_DEVICE_DELETE_ACTION,
                        object : IWebSocketService.SubDeviceHandlerListener {
                            // This callback is not suspending, so the deletion work is moved onto
                            // the lifecycle scope.
                            override fun onReceivedWSMessage(params: Map<String, Any?>) {
                                val cScope = scope
                                if (cScope == null) {
                                    Log.d(TAG, "onReceivedWSMessage: scope 为 null！")
                                    return
                                }

                                cScope.launch {
                                    handleDeviceDeletionOfServer(params)
                                }
                            }
                        }
                    )
                }

            }
        }
    }

    /**
     * 初始化 websocket 相关功能
     */
    private fun initWebSocket() {
        // When the service is not bound yet, onBound runs later through the bind listener;
        // otherwise it runs at once so the handlers still get registered.
        if (ServiceManager.webSocketService == null) {
            ServiceManager.registerServiceBindStateListener(
                ServiceType.WebSocketService,
                _websocketServiceBindStateListener
            )
        } else {
            Logger.i(TAG, "WebSocketService 已经 bind 过，直接执行 onBound")
            _websocketServiceBindStateListener.onBound()
        }
    }

    fun registerListeners(lifecycleScope: LifecycleCoroutineScope) {
        // The scope is stored before initWebSocket because onBound may run right away, and
        // deletion handlers need the scope.
        this.scope = lifecycleScope
        initWebSocket()
    }

    /**
     * z2m 在线后，要尝试删除设备
     */
    suspend fun onSubDeviceReady(deviceMac: String): Boolean {
        // Returns true only when the MAC was pending and was deleted here.
        return tryProcessPendingDeletion(deviceMac) // 消费待删除队列
    }

    /**
     * 消费待删除队列
     */
    private suspend fun tryProcessPendingDeletion(deviceMac: String): Boolean {
        val zigbeeDeviceMap = ZigbeeDeviceManager.getZigbeeDeviceMap()
        // Both conditions are needed, so a MAC stays pending until the device appears in the
        // device map; e.g. pending "X" with an empty map returns false and keeps "X".
        if (checkPendingDeletionMac(deviceMac) && zigbeeDeviceMap.containsKey(deviceMac)) {
            Logger.d(TAG, "消费待删除队列，开始删除 Zigbee 子设备 > $deviceMac")
            ZigbeeManager.deleteDevice(deviceMac)
            ZigbeeDeviceManager.deviceLeft(deviceMac)
            // Removed only after deleteDevice and deviceLeft return, so the entry stays persisted
            // if either of them throws.
            removePendingDeletionMac(deviceMac) // 删除待删除队列
            return true
        }
        return false
    }

    /** 服务器主动添加/停止添加子设备 */
    internal suspend fun handleAddOrStopDeviceFromServerWithResult(params: Map<String, Any?>): Int {
        // The busy check applies only when the addSubDevState key is present; requests that carry
        // only addZBDevice skip it.
        if (params.containsKey("addSubDevState") && ZigbeeManager.isLocalSearching()) {
            // 本地正在搜索时，直接返回错误，不切换当前请求状态
            return 400
        }
        Logger.d(TAG, "Zigbee 添加｜停止添加子设备回调收到：$params")
        // Discovery starts when either the flat addSubDevState or the nested addZBDevice.state
        // equals "on"; any other value, including a missing key, means stop. Example:
        // {"addZBDevice": {"state": "off"}} goes to stopDiscover.
        if (params["addSubDevState"] == "on"
            || (params["addZBDevice"] as? Map<String, Any?>)?.get("state") == "on"
        ) {
            with(ZigbeeManager) {
                val res = startDiscover(DiscoverSource.Server)
                // A null result or a nonzero error maps to 401 here, and to 402 on the stop path.
                return if (res?.error == 0) 0 else 401
            }
        } else {
            with(ZigbeeManager) {
                val res = stopDiscover()
                return if (res?.error == 0) 0 else 402
            }
        }
    }


    internal suspend fun handleDeviceDeletionOfServer(params: Map<String, Any?>) {
        Logger.d(TAG, "Zigbee 删除回调收到：$params")

        // Only the coordinator role acts on deletion messages; other roles ignore the whole batch.
        if (!ZigbeeNetworkRoleManager.isCoordinator()) {
            Logger.i(TAG, "Zigbee 当前非网关角色，不处理长连接子设备删除消息")
            return
        }

        // A missing or non-list cmds ends processing without a log.
        val cmds = params["cmds"] as? List<Map<String, Any?>> ?: return
        for (cmd in cmds) {
            // Commands lacking a numeric type, subDevId or deviceid are skipped one by one without
            // stopping the loop; type 1.0 also passes, because of toInt.
            val type = cmd["type"] as? Number ?: continue
            // 只处理 type 为 1 的命令
            if (type.toInt() != 1) {
                continue
            }

            val subDevId = cmd["subDevId"] as? String ?: continue
            val deviceId = cmd["deviceid"] as? String ?: continue

            // Converts subDevId into the MAC form used as the key in both the device map and the
            // pending set.
            val deviceMac = MacAddressConverter.handleBigEndianJointUiidAddress(subDevId)
            val zigbeeDeviceMap = ZigbeeDeviceManager.getZigbeeDeviceMap()
            Logger.d(
                TAG,
                " Zigbee onReceivedWSMessage subDevId 》 $subDevId, deviceMac: $deviceMac map: $zigbeeDeviceMap"
            )

            // Offline: the device leaves the screen list at once and the Zigbee deletion waits for
            // onSubDeviceReady. Online: it is deleted only if the map holds the MAC; unknown MACs
            // are neither deleted nor queued.
            if (!TopicHandler.online) {
                // 从屏幕列表中删除
                deleteDeviceFormScreenList(deviceId)

                // 如果当前 z2m 网关不在线，先加到 pending deletion 中
                addPendingDeletionMac(deviceMac)
                Logger.d(TAG, "z2m不在线，加入待删除队列 deviceMac=$deviceMac")
                continue
            } else if (zigbeeDeviceMap[deviceMac] != null) {
                Logger.d(TAG, " Zigbee 模块开始删除子设备 》 $deviceMac")
                ZigbeeManager.deleteDevice(deviceMac)
                ZigbeeDeviceManager.deviceLeft(deviceMac)
            }
        }
    }

    /**
     * 长连接连接成功
     */
    internal suspend fun connectedReport() {
        Logger.d(TAG, "长连接建连成功")
        // Role is reported before the time zone, each awaited in turn.
        reportNetworkRole()
        reportTimeZone()
    }


    /**
     * 长连接建立成功后，网关上报当前角色
     */
    private suspend fun reportNetworkRole() {
        Logger.d(TAG, "上报当前角色至云端")
        ZigbeeNetworkRoleManager.handleCurrentNetworkRoleReport()
    }

    /**
     * 长连接连接成功后，上报当前时区
     */
    private suspend fun reportTimeZone() {
        Logger.d(TAG, "上报当前时区")
        val localTimeZoneInfo = CommonDataRepository.getLocalTimeZoneInfo()
        // Reports the locally stored time zone info through the same path used for time-zone
        // changes.
        TimeZoneSync.handleTimeZoneChange(localTimeZoneInfo)
    }

    suspend fun reportSingleDeviceStatus(subDevice: SubDevice) {
        val status = DeviceStatusManager.getDeviceStatus(subDevice.deviceid)
        // With no stored status, nothing is reported for this device.
        if (status == null) {
            Logger.w(TAG, "找不到子设备状态: deviceid=${subDevice.deviceid} uiid=${subDevice.uiid}")
            return
        }
        // Two filters apply: keys in IgnoredParamsKeys are always dropped, and for
        // StatelessFunction protocols their statelessParamKeys are dropped too. Example: status
        // {a, b, c}, ignored {a}, stateless {b} reports {c}.
        val statusMap = status.status.filter { !IgnoredParamsKeys.contains(it.key) }
        val f = UIIDCommonConfig.createProtocol(subDevice.uiid)
        val realStatus = if (f is StatelessFunction) {
            statusMap.filter { !f.statelessParamKeys.contains(it.key) }
        } else {
            statusMap
        }
        Logger.d(TAG, "长连接上线，上报设备 ${subDevice.deviceid} 状态: $realStatus")
        // When the service is not bound, the safe call skips the report.
        ServiceManager.webSocketService?.reportDeviceMessage(
            subDevice.deviceid,
            IWebSocketService.ReportType.Update,
            realStatus
        )
    }

    private fun addPendingDeletionMac(mac: String) {
        // Each change reads the persisted set, copies it into a mutable set and writes the whole
        // set back; adding a MAC that is already present leaves it unchanged.
        val pendingDeletionMacSet = SecureConfigManager.getStringSet(ConfigConstants.PENDING_DELETION_SUB_DEVICE).toMutableSet()
        pendingDeletionMacSet.add(mac)
        SecureConfigManager.putStringSet(ConfigConstants.PENDING_DELETION_SUB_DEVICE, pendingDeletionMacSet)
    }

    private fun removePendingDeletionMac(mac: String) {
        // Removing a MAC that is not present still writes the set back unchanged.
        val pendingDeletionMacSet = SecureConfigManager.getStringSet(ConfigConstants.PENDING_DELETION_SUB_DEVICE).toMutableSet()
        pendingDeletionMacSet.remove(mac)
        SecureConfigManager.putStringSet(
            ConfigConstants.PENDING_DELETION_SUB_DEVICE,
            pendingDeletionMacSet
        )
    }

    private fun checkPendingDeletionMac(mac: String): Boolean {
        val pendingDeletionMacSet =
            SecureConfigManager.getStringSet(ConfigConstants.PENDING_DELETION_SUB_DEVICE)
        return pendingDeletionMacSet.contains(mac)
    }

    suspend fun reportExtraInformation(deviceId: String, params: Map<String, Any?>) {
        val res = ServiceManager.webSocketService?.reportDeviceMessage(
            deviceId,
            IWebSocketService.ReportType.Update,
            params
        )
        // The result is only logged; it is null when the service is not bound.
        Logger.d(TAG, "reportExtraInformation res: $res")
    }
}
