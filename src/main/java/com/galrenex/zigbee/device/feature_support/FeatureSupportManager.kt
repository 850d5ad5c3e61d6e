/*
 * Watches this gateway's sub-devices whose uiid has a feature config, and pushes each one's
 * supported features when its firmware version or product model changes. initialize() registers a
 * bind listener for the WebSocket service. On bind, that listener watches connection status, whose
 * callbacks either start subscribeSubDeviceModelAndFwVersion() or call release(). That method
 * collects a device flow, diffs successive id lists, and registers or destroys per-device status
 * listeners kept in a map keyed by device id. Each listener computes a feature map from
 * UIIDFeatureConfig, writes it into the device status and reports it as an Update over the
 * WebSocket.
 */
package com.galrenex.zigbee.device.feature_support

import com.galrenex.common.log.Logger
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.model.IDeviceStatusUpdatedListener
import com.galrenex.common.model.ISubscribeCallback
import com.galrenex.common.repository.DeviceRepository
import com.galrenex.common.service_manager.ConnectStatusCallback
import com.galrenex.common.service_manager.IWebSocketService
import com.galrenex.common.service_manager.ServiceBindStateListener
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.common.service_manager.ServiceType
import com.galrenex.common.static_message.StaticDataManager
import com.galrenex.common.utils.MapUtils
import com.galrenex.common.utils.pairwise
import com.galrenex.zigbee.ZigbeeService

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

object FeatureSupportManager {
    private const val TAG = "FeatureSupportManager"

    /**
     * Guards initialize() so the bind listener is registered only once. Nothing resets it, so
     * release() does not allow a second initialize().
     */
    private var initialized: Boolean = false

    /**
     * The collector launched by subscribeSubDeviceModelAndFwVersion(). It is cancelled and
     * replaced on every new subscribe, and cancelled and nulled by release().
     */
    private var _job: Job? = null
    /**
     * SupervisorJob keeps one failing report or collector from cancelling the scope, so later
     * launches still run.
     */
    private val _scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    /**
     * The disposer returned by registerConnectStatusListener. It is invoked before registering
     * again, so a repeated bind leaves a single status listener.
     */
    private var _connectStatusSubscribeDispose: (() -> Unit)? = null

    /**
     * Maps device id to the handle from registerDeviceStatusListener. Its key set is the
     * subscribed set used to skip duplicates, and destroy() on a handle stops that listener.
     */
    private val _subDeviceStatusSubscribeCallbackList =
        mutableMapOf<String, ISubscribeCallback>()

    private val websocketServiceBindStateListener = object : ServiceBindStateListener {
        @Synchronized
        override fun onBound() {
            Logger.d(
                TAG, "长连接服务绑定，开始监听长连接状态"
            )

            // The first lambda starts or restarts sub-device tracking, and the second tears all of
            // it down.
            val connectStatusCallback = ConnectStatusCallback(
                { subscribeSubDeviceModelAndFwVersion() },
                { release() },
            )

            _connectStatusSubscribeDispose?.invoke()
            val webSocketService = ServiceManager.webSocketService
            _connectStatusSubscribeDispose = webSocketService?.registerConnectStatusListener(
                connectStatusCallback
            )
        }

        override fun onUnbound() {
            Logger.d(
                TAG, "长连接服务解绑，取消长连接状态监听"
            )
            // Unbinding drops the connection-status listener, every per-device subscription and
            // the collector job.
            _connectStatusSubscribeDispose?.invoke()
            release()
        }
    }

    // region 初始化类方法

    @Synchronized
    fun initialize() {
        if (initialized) {
            Logger.e(TAG, "FeatureSupportManager 已经初始化过，无需重复初始化")
            return
        }
        initialized = true

        Logger.i(TAG, "初始化 FeatureSupportManager")

        ServiceManager.registerServiceBindStateListener(
            ServiceType.WebSocketService, websocketServiceBindStateListener
        )
    }

    // endregion

    private fun createSubDeviceStatusUpdatedListener(
        deviceId: String, uiid: Int
    ): IDeviceStatusUpdatedListener.Stub {
        return object : IDeviceStatusUpdatedListener.Stub() {
            override fun onUpdated(
                oldStatus: Map<*, *>, newStatus: Map<*, *>
            ) {
                // Only changes to these two keys lead to a recompute; other status changes return
                // early.
                val keysToCheck = arrayOf("fwVersion", "productModel")

                val changedStatus: MutableMap<Any?, Any?> = mutableMapOf()
                // Only keys present in newStatus are compared, so a key that disappears does not
                // count as a change. Example: old {fwVersion=1.0, rssi=-60} and new
                // {fwVersion=1.0, rssi=-58} give {rssi=-58}. That holds neither key, so nothing is
                // reported.
                for ((key, value) in newStatus) {
                    if (value != oldStatus[key]) {
                        changedStatus[key] = value
                    }
                }
                val hasChange = MapUtils.safeCastToMapStringAny(changedStatus)
                if (hasChange.isNullOrEmpty()) {
                    return
                }

                val containsKey = keysToCheck.any { hasChange.containsKey(it) }

                if (!containsKey) {
                    return
                }

                // Both values come from the full new status, not the diff, so the unchanged one is
                // still current. An absent key becomes the text "null".
                val fwVersion = newStatus["fwVersion"].toString()
                val productModel = newStatus["productModel"].toString()

                Logger.i(
                    TAG, "子设备 $deviceId 当前版本 $fwVersion"
                )
                Logger.i(
                    TAG, "子设备 $deviceId 当前 Model $productModel"
                )

                // A uiid without a config yields no feature map.
                val matchFeatureConfig = UIIDFeatureConfig.getFeatureConfig(uiid)

                if (matchFeatureConfig == null) {
                    return
                }

                val featureSupport =
                    matchFeatureConfig.getFeatureSupport(fwVersion, productModel)

                // A null result means there is nothing to store or report. Otherwise the map is
                // stored locally first, then sent from _scope because reportFeatureSupport is a
                // suspend function.
                if (featureSupport != null) {
                    DeviceStatusManager.updateStatusProperties(deviceId, featureSupport)

                    _scope.launch {
                        Logger.i(TAG, "子设备 $deviceId 支持功能 $featureSupport")
                        reportFeatureSupport(deviceId, featureSupport)
                    }
                }
            }
        }
    }

    private suspend fun reportFeatureSupport(
        deviceId: String, featureSupport: Map<String, Any>
    ) {
        // If no WebSocket service is bound, nothing is sent.
        ServiceManager.webSocketService?.reportDeviceMessage(
            deviceId, IWebSocketService.ReportType.Update, featureSupport
        )
    }

    private suspend fun handleSubDevicesStatusSubscribe(deviceIds: List<String>) {
        if (deviceIds.isEmpty()) {
            return
        }

        for (id in deviceIds) {
            // Requires ZigbeeService.applicationContext to be set; a null context throws here.
            val device = DeviceRepository.getInstance(ZigbeeService.applicationContext!!)
                .getDeviceById(id)
            // An unknown id ends the whole call, so ids after it in this batch are not subscribed.
            if (device == null) {
                Logger.e(TAG, "handleSubDevicesStatusSubscribe Fail: 找不到子设备 $id")
                return
            }

            val deviceId = device.deviceId
            val uiid = device.uiId

            synchronized(this@FeatureSupportManager) {
                // An id that is already subscribed is skipped, and the rest of the batch still
                // runs. The lock keeps the check and the insert together against
                // release() and unsubscribe.
                if (_subDeviceStatusSubscribeCallbackList.containsKey(deviceId)) return@synchronized

                // Each listener captures this device's id and uiid, so later config lookups do not
                // query the repository again.
                val callback = DeviceStatusManager.registerDeviceStatusListener(
                    deviceId, createSubDeviceStatusUpdatedListener(deviceId, uiid)
                )

                Logger.i(
                    TAG, "开始订阅子设备 $deviceId 的状态变化"
                )
                _subDeviceStatusSubscribeCallbackList[deviceId] = callback
            }
        }
    }

    @Synchronized
    private fun handleSubDevicesStatusUnsubscribe(deviceIds: List<String>) {
        if (deviceIds.isEmpty()) return

        for (deviceID in deviceIds) {
            // remove() both looks up and drops the entry. An id that was never subscribed is
            // ignored, and a failed destroy still leaves the map without it.
            val subscribeCallback = _subDeviceStatusSubscribeCallbackList.remove(deviceID)
            if (subscribeCallback != null) {
                Logger.i(
                    TAG, "取消订阅子设备 $deviceID 的状态变化"
                )

                try {
                    subscribeCallback.destroy()
                } catch (e: Exception) {
                    Logger.e(
                        TAG, " _subDeviceStatusSubscribeCallback destroy Fail: $e"
                    )
                }
            }
        }
    }

    @Synchronized
    fun subscribeSubDeviceModelAndFwVersion() {
        Logger.d(
            TAG, "开始监听子设备版本和 Model，上报支持能力"
        )
        // Cancelling the previous collector first keeps a single collector. The map is not
        // cleared, so the containsKey check skips devices that are still subscribed when the new
        // collector re-adds them.
        _job?.cancel()
        _job = _scope.launch {
            // Only uiids with a feature config are queried. The filter below keeps devices whose
            // parentid equals StaticDataManager.getDeviceID(), and distinctUntilChanged skips
            // identical lists.
            val uiIds = UIIDFeatureConfig.getFeatureConfigMap().keys.toList()
            val subDevicesFlow = DeviceRepository.getInstance(ZigbeeService.applicationContext!!)
                .getDevicesFlowByUiIds(uiIds)
            subDevicesFlow.map { deviceList ->
                deviceList.filter {
                    it.parentid == StaticDataManager.getDeviceID()
                }.map { it.deviceId }
            }.distinctUntilChanged().pairwise().collect { (oldList, newList) ->
                // Compare the previous and current sub-device id lists to find added and removed devices
                val oldList = oldList ?: emptyList()
                // Example: old [a,b] and new [b,c] give subscribe [c] and unsubscribe [a], and b
                // keeps its listener. A null previous list counts as empty, so every current id is
                // subscribed. Subscribes run before unsubscribes.
                val subscribeList = newList.filter { it !in oldList.toSet() }
                val unsubscribeList = oldList.filter { it !in newList.toSet() }
                handleSubDevicesStatusSubscribe(subscribeList)
                handleSubDevicesStatusUnsubscribe(unsubscribeList)
            }
        }
    }

    // region 销毁业务

    @Synchronized
    private fun release() {
        Logger.e(
            TAG, "release"
        )

        try {
            // Handles are destroyed in one try block. Whether or not one throws, the map is
            // cleared afterwards, so the next subscribe starts from an empty set.
            _subDeviceStatusSubscribeCallbackList.forEach {
                it.value.destroy()
            }
        } catch (e: Exception) {
            Logger.e(
                TAG, " _subDeviceStatusSubscribeCallbackList destroy Fail: $e"
            )
        }
        _subDeviceStatusSubscribeCallbackList.clear()

        // Once the collector stops, tracking resumes only when
        // subscribeSubDeviceModelAndFwVersion() runs again.
        _job?.cancel()
        _job = null
    }

    // endregion
}
