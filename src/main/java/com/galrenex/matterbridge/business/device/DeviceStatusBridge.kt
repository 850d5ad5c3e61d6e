/*
 * Bridges device state between the local device-status service and MQTT, in both directions.
 * startDeviceStatusCollection registers a listener for changes to the non-Zigbee related device id
 * list. Each change subscribes or unsubscribes per-device online and status listeners, whose
 * callbacks are kept in two maps keyed by device id. Listener events are turned into MqttStatus
 * entries by a converter chosen from the device's uiId and then published. Incoming control
 * requests take the reverse path: they are converted, applied through OperatorManager, and
 * answered on an update-result topic. All background work runs on one shared scope, and two
 * mutexes serialize list changes and control requests.
 */
package com.galrenex.matterbridge.business.device

import com.galrenex.common.log.Logger
import com.galrenex.common.manager.operator.OperatorManager
import com.galrenex.common.manager.related_devices.RelatedDevicesManager
import com.galrenex.common.model.IDeviceOnlineStatusUpdatedListener
import com.galrenex.common.model.IDeviceStatusUpdatedListener
import com.galrenex.common.model.IRelatedDeviceIdsChangedListener
import com.galrenex.common.model.ISubscribeCallback
import com.galrenex.common.mqtt.MqttMessageConfig
import com.galrenex.common.utils.CoroutineScopeUtils
import com.galrenex.common.utils.MapUtils
import com.galrenex.matterbridge.business.bridge.MatterBridgeManager
import com.galrenex.matterbridge.business.bridge.SecurityMatterBridgeManager
import com.galrenex.matterbridge.converters.UIIDConverterConfig
import com.galrenex.matterbridge.model.MqttStatus
import com.galrenex.matterbridge.model.UpdateProperty
import com.galrenex.matterbridge.model.UpdateResult
import com.galrenex.matterbridge.service.MatterBridgeService
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.sync.withPermit
import org.eclipse.paho.mqttv5.common.packet.UserProperty

object DeviceStatusBridge {
    private const val TAG = "DeviceStatusBridge"

    /**
     * SupervisorJob keeps one failed child coroutine from cancelling the rest. Stopping cancels
     * only _job, so coroutines that listeners launched here keep running until they finish.
     */
    private val _scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    /**
     * Holds only the coroutine that registers the id-list listener, not the per-device work it
     * triggers.
     */
    private var _job: Job? = null
    private var _deviceStatusChangedSubscribeCallback: ISubscribeCallback? = null
    /**
     * An entry means the device is subscribed, which is how repeated subscribe calls are detected
     * and skipped.
     */
    private val _deviceStatusSubscribeCallbackMap = mutableMapOf<String, ISubscribeCallback>()
    private val _deviceOnlineStatusSubscribeCallbackMap = mutableMapOf<String, ISubscribeCallback>()
    /**
     * Serializes whole added and removed batches, so two quick id-list changes cannot interleave
     * their subscribe and unsubscribe calls.
     */
    val _deviceStatusChangedMutex = Mutex()
    /**
     * Only one control request is converted and applied at a time; later requests wait here.
     */
    private val _deviceStatusUpdateMutex = Mutex()

    fun startDeviceStatusCollection() {
        // Stopping first means a repeated start does not register a second id-list listener or
        // leave old per-device callbacks alive.
        stopDeviceStatusCollection()
        _job = _scope.launch {
            try {
                val listener = object : IRelatedDeviceIdsChangedListener.Stub() {
                    override fun onChanged(
                        oldIds: MutableList<String>,
                        newIds: MutableList<String>
                    ) {
                        // The subscribe methods suspend and onChanged does not, so the batch runs
                        // in a new coroutine.
                        _scope.launch {
                            _deviceStatusChangedMutex.withLock {
                                // Example: old [a, b] and new [b, c] give removed [a] and added
                                // [c], while b's subscriptions stay untouched.
                                val removed = oldIds.minus(newIds.toSet())
                                val added = newIds.minus(oldIds.toSet())
                                Logger.i(TAG, "移除同步的易微联设备：$removed")
                                Logger.i(TAG, "新增同步的易微联设备：$added")

                                for (deviceId in added) {
                                    subscribeDeviceOnlineStatusUpdated(deviceId)
                                    subscribeDeviceStatusUpdated(deviceId)
                                }

                                for (deviceId in removed) {
                                    unsubscribeDeviceOnlineStatusUpdated(deviceId)
                                    unsubscribeDeviceStatusUpdated(deviceId)
                                }
                            }
                        }
                    }
                }

                val manager = RelatedDevicesManager.getInstance(MatterBridgeService.applicationContext)
                // The returned callback is kept so stop can destroy it. On failure the error is
                // only logged, so collection stays inactive until start is called again.
                _deviceStatusChangedSubscribeCallback = manager.registerNonZigbeeRelatedDeviceIdsChanged(listener)
                Logger.i(TAG, "注册非 Zigbee 子设备列表变化监听成功")
            } catch (e: Exception) {
                Logger.i(TAG, "注册非 Zigbee 子设备列表变化监听失败：$e")
            }
        }
    }

    fun stopDeviceStatusCollection() {
        Logger.i(TAG, "停止非子设备状态变化监听")
        _job?.cancel()
        _job = null

        try {

            // Each group of callbacks is destroyed in its own try, so a failure in one group does
            // not skip the others.
            _deviceStatusChangedSubscribeCallback?.destroy()
            _deviceStatusChangedSubscribeCallback = null
        } catch (e: Exception) {
            Logger.e(TAG, " _deviceStatusChangedSubscribeCallback destroy Fail: $e")
        }

        try {

            _deviceStatusSubscribeCallbackMap.values.forEach {
                it.destroy()
            }
        } catch (e: Exception) {
            Logger.e(TAG, " _deviceStatusSubscribeCallbackMap destroy Fail: $e")
        }

        // The clear sits outside the try, so the map is emptied even if a destroy throws, and
        // later subscribes can register again.
        _deviceStatusSubscribeCallbackMap.clear()


        try {

            _deviceOnlineStatusSubscribeCallbackMap.values.forEach {
                it.destroy()
            }
        } catch (e: Exception) {
            Logger.e(TAG, " _deviceOnlineStatusSubscribeCallbackMap destroy Fail: $e")
        }

        _deviceOnlineStatusSubscribeCallbackMap.clear()
    }

    /**
     * A device counts as available if either path reports it. For example, online=false with
     * lanOnline=true publishes online true.
     */
    fun handleDeviceOnlineStatusUpdated(deviceId: String, online: Boolean, lanOnline: Boolean) {
        _scope.launch {
            sendEwelinkDeviceAvailability(deviceId, online || lanOnline)
        }
    }

    /**
     * diff decides what gets converted, and newStatus gives the converter the full current state.
     */
    suspend fun handleDeviceStatusUpdated(
        deviceId: String,
        diff: Map<String, Any>,
        newStatus: Map<String, Any>
    ) {
        try {
            val mqttStatusList = convertDeviceStatusToMqttStatusList(deviceId, diff, newStatus)
            Logger.i(TAG, "转换出 mqtt 状态列表：$mqttStatusList")
            // An empty list means the converter found nothing in the diff that maps to an MQTT
            // state.
            if (mqttStatusList.isEmpty()) {
                Logger.w(TAG, "转换出 mqtt 状态列表为空，无需下发")
                return
            }
            // The semaphore is created on each call, so the limit of five concurrent publishes
            // applies within one update. The method returns once the publishes are launched, and
            // their failures fall outside this try.
            val semaphore = Semaphore(5) // 最多5个并发
            for (mqttStatus in mqttStatusList) {
                _scope.launch {
                    semaphore.withPermit {
                        sendEwelinkDeviceStatusUpdated(deviceId, mqttStatus)
                    }
                }
            }
        } catch (e: Exception) {
            Logger.e(TAG, "状态同步失败：$e")
        }
    }

    /**
     * Every request gets a reply through sendDeviceUpdateResult, whether it succeeded or failed.
     */
    suspend fun handleDeviceStatusUpdate(
        updateProperty: UpdateProperty,
        config: MqttMessageConfig
    ) {
        // The lock is held through conversion and the awaited operator result. The reply is sent
        // after the lock is released.
        val result = _deviceStatusUpdateMutex.withLock {
            try {
                val deviceId = updateProperty.deviceId
                val mqttStatus = updateProperty.mqttStatus

                // A null conversion becomes an exception, so the reply carries received=false and
                // this message as its reason.
                val deviceStatusMap: Map<String, Any?> =
                    (convertMqttStatusToDeviceStatus(updateProperty, mqttStatus)
                        ?: error("transform protocol is null"))

                Logger.i(TAG, "转换后的云端协议：$deviceStatusMap")
                // Turns the callback-based changeDeviceStatus into a value this coroutine waits
                // for. That value is then matched as a Boolean.
                val result = CoroutineScopeUtils.launchWithAwaitResult(_scope) { callback ->
                    OperatorManager.getInstance(MatterBridgeService.applicationContext)
                        .changeDeviceStatus(
                            deviceId,
                            deviceStatusMap,
                            callback
                        )
                }
                when (result) {
                    true -> {}
                    false -> error("changeDeviceStatus failed")
                }

                // received=true is reached only after changeDeviceStatus reported true.
                UpdateResult(received = true)
            } catch (e: Exception) {
                Logger.e(TAG, "handleDeviceStatusUpdate 失败：$e")
                UpdateResult(
                    received = false,
                    reason = "Control failed:  ${e.message}"
                )
            }
        }

        sendDeviceUpdateResult(updateProperty.deviceId, result, config)
    }

    /**
     * reqSequence and reqClientId copy the request's config values, so the requester can match the
     * reply to its request. This topic uses the raw device id, not the address lookup used for
     * state topics.
     */
    private suspend fun sendDeviceUpdateResult(
        deviceId: String,
        result: UpdateResult,
        config: MqttMessageConfig
    ) {
        Logger.i(TAG, "响应修改设备 $deviceId 状态控制结果：$config")
        MatterBridgeManager.mqttManager.publishWithoutResponse(
            "ewelink-lan/device/${deviceId}/update-result",
            Gson().toJson(result),
            listOf(UserProperty("reqSequence", config.sequence), UserProperty("reqClientId", config.clientId))
        )
    }

    /**
     * deviceId is captured in the listener, so each device gets its own instance forwarding to
     * handleDeviceOnlineStatusUpdated.
     */
    private fun createDeviceOnlineStatusListener(deviceId: String): IDeviceOnlineStatusUpdatedListener.Stub {
        Logger.i(TAG, "创建设备在线状态监听器 $deviceId")
        return object : IDeviceOnlineStatusUpdatedListener.Stub() {
            override fun onChanged(online: Boolean, lanOnline: Boolean) {
                Logger.i(TAG, "设备 $deviceId 在线状态改变：online=$online lanOnline=$lanOnline")
                handleDeviceOnlineStatusUpdated(deviceId, online, lanOnline)
            }
        }
    }

    private fun createDeviceStatusListener(deviceId: String): IDeviceStatusUpdatedListener.Stub {
        Logger.i(TAG, "创建设备状态监听器 $deviceId")
        return object : IDeviceStatusUpdatedListener.Stub() {
            override fun onUpdated(old: MutableMap<Any?, Any?>, new: MutableMap<Any?, Any?>) {
                // The handler chain suspends, so the callback launches instead of blocking.
                _scope.launch {
                    // Keeps the keys of new whose value differs from old, so keys dropped from new
                    // never show up. Example: old {switch: on, x: 1} and new {switch: off, x: 1}
                    // give {switch: off}.
                    val diff = new.filter { (key, value) ->
                        value != old[key]   // 只保留“新值 != 旧值”的条目
                    }
                    val typedDiff = MapUtils.safeCastToMapStringAny(diff)
                    Logger.i(TAG, "监听到设备" + deviceId + " 状态更新：旧状态 $old，新状态 $new")
                    // Only a null diff stops here. An empty diff still goes through conversion,
                    // and a null cast of new falls back to an empty map.
                    if (typedDiff == null) {
                        Logger.w(TAG, "状态差异为 null，无需同步")
                        return@launch
                    }
                    handleDeviceStatusUpdated(deviceId, typedDiff, MapUtils.safeCastToMapStringAny(new) ?: emptyMap())
                }
            }
        }
    }

    /**
     * Called from onChanged, it runs under _deviceStatusChangedMutex, which keeps this check and
     * the put below from interleaving on that path.
     */
    suspend fun subscribeDeviceOnlineStatusUpdated(deviceId: String) {
        val oldCallback = _deviceOnlineStatusSubscribeCallbackMap[deviceId]
        if (oldCallback != null) {
            Logger.w(TAG, "设备 ${deviceId} 已监听过设备在线状态")
            return
        }

        val listener = createDeviceOnlineStatusListener(deviceId)

        val callback = MatterBridgeService.getDeviceStatusManager()
            .registerDeviceOnlineStatusListener(deviceId, listener)
        _deviceOnlineStatusSubscribeCallbackMap[deviceId] = callback
    }

    fun unsubscribeDeviceOnlineStatusUpdated(deviceId: String) {
        // The entry is removed before destroy, so the device counts as unsubscribed even if
        // destroy throws.
        val oldCallback = _deviceOnlineStatusSubscribeCallbackMap.remove(deviceId)
        if (oldCallback == null) {
            return
        }

        try {
            oldCallback.destroy()
        } catch (e: Exception) {
            Logger.e(TAG, " _deviceOnlineStatusSubscribeCallback destroy Fail: $e")
        }
    }


    /**
     * Security status collection is delegated entirely to SecurityMatterBridgeManager.
     */
    fun subscribeSecurity() {
        SecurityMatterBridgeManager.startSecurityStatusCollection()
    }

    fun unsubscribeSecurity() {
        SecurityMatterBridgeManager.stopSecurityStatusCollection()
    }

    suspend fun subscribeDeviceStatusUpdated(deviceId: String) {
        val oldCallback = _deviceStatusSubscribeCallbackMap[deviceId]
        if (oldCallback != null) {
            Logger.w(TAG, "设备 ${deviceId} 已监听过设备状态")
            return
        }

        val listener = createDeviceStatusListener(deviceId)

        val callback = MatterBridgeService.getDeviceStatusManager()
            .registerDeviceStatusListener(deviceId, listener)
        _deviceStatusSubscribeCallbackMap[deviceId] = callback
    }

    fun unsubscribeDeviceStatusUpdated(deviceId: String) {
        val oldCallback = _deviceStatusSubscribeCallbackMap.remove(deviceId)
        if (oldCallback == null) {
            return
        }

        try {
            oldCallback.destroy()
        } catch (e: Exception) {
            Logger.e(TAG, " _deviceStatusSubscribeCallback destroy Fail: $e")
        }
    }

    /**
     * Published retained, so a client that subscribes later still receives the last availability.
     * The topic uses the looked-up addr when one is found and the device id otherwise.
     */
    suspend fun sendEwelinkDeviceAvailability(deviceId: String, online: Boolean) {
        Logger.i(TAG, "上报易微联设备在线状态 online=$online")
        val bleRemoteInfo = getBleRemoteDeviceInfoByDeviceId(
            MatterBridgeService.applicationContext,
            deviceId
        )
        val topic =
            "ewelink-lan/device/${bleRemoteInfo?.addr ?: deviceId}/availability"
        val payload = mapOf("online" to online)
        MatterBridgeManager.mqttManager.publishWithoutResponse(
            topic,
            Gson().toJson(payload),
            retain = true
        )
    }

    /**
     * Example: base "d/updated" with capability "power" and name null gives "d/updated/power". The
     * same with name "1" gives "d/updated/power/1".
     */
    private fun joinCapability2Topic(
        base: String,
        capability: String,
        name: String?
    ): String {
        return if (name != null) {
            "$base/$capability/$name"
        } else {
            "$base/$capability"
        }
    }

    /**
     * The same state is published twice: unretained under the update-result path and retained
     * under the updated path, both extended by capability and name.
     */
    suspend fun sendEwelinkDeviceStatusUpdated(deviceId: String, mqttStatus: MqttStatus) {
        Logger.i(TAG, "同步易微联设备状态 $deviceId mqttStatus=$mqttStatus")
        val capability = mqttStatus.capability
        val name = mqttStatus.name
        val state = mqttStatus.state

        val bleRemoteInfo = getBleRemoteDeviceInfoByDeviceId(
            MatterBridgeService.applicationContext,
            deviceId
        )
        val address = bleRemoteInfo?.addr ?: deviceId


        MatterBridgeManager.mqttManager.publishWithoutResponse(
            joinCapability2Topic("ewelink-lan/device/$address/update-result", capability, name),
            Gson().toJson(mqttStatus.state),
            retain = false
        )

        MatterBridgeManager.mqttManager.publishWithoutResponse(
            joinCapability2Topic(
                "ewelink-lan/device/${address}/updated",
                capability,
                name
            ), Gson().toJson(state), retain = true
        )
    }

    /**
     * The converter is chosen by the device's uiId. A missing device, uiId or converter raises an
     * error, which handleDeviceStatusUpdate turns into a failed reply.
     */
    private suspend fun convertMqttStatusToDeviceStatus(
        updateProperty: UpdateProperty,
        mqttStatus: MqttStatus
    ): Map<String, Any?>? {
        val deviceId = updateProperty.deviceId
        Logger.i(
            TAG,
            "convertMqttStatusToDeviceStatus deviceId: $deviceId, mqttStatus: $mqttStatus"
        )

        val uiId = MatterBridgeService.getDeviceRepository().getDeviceByIdSync(deviceId)?.uiId
            ?: error("uiid 为 null")
        val converter = UIIDConverterConfig.getConverter(uiId)
            ?: error("找不到 uiid$uiId 的 converter")
        return converter.convertMqttStatusToDeviceStatus(updateProperty, mqttStatus)
    }

    /**
     * It has the same lookup as the reverse conversion. Its errors reach the catch in
     * handleDeviceStatusUpdated, so nothing is published for that update.
     */
    private suspend fun convertDeviceStatusToMqttStatusList(
        deviceId: String,
        diff: Map<String, Any>,
        deviceStatus: Map<String, Any>
    ): List<MqttStatus> {
        Logger.i(
            TAG,
            "convertDeviceStatusToMqttStatus deviceId: $deviceId, diffStatus: $diff"
        )

        val uiId = MatterBridgeService.getDeviceRepository().getDeviceByIdSync(deviceId)?.uiId
            ?: error("uiid 为 null")
        val converter = UIIDConverterConfig.getConverter(uiId)
            ?: error("找不到 uiid$uiId 的 converter")
        val mqttStatusList =
            converter.convertDeviceStatusToMqttStatusList(deviceId, diff, deviceStatus)
        return mqttStatusList
    }

    /**
     * Stops both device and security collection. _scope is not cancelled, so a later start can
     * still launch on it.
     */
    fun destroy() {
        Logger.i(TAG, "销毁桥接器")
        stopDeviceStatusCollection()
        unsubscribeSecurity()
    }


}
