/*
 * Sends Zigbee control requests over a local MQTT broker connection and tracks the
 * device-discovery state. Most commands publish the same JSON CubeRequestBody to
 * CUBE_CONNECTOR_REQUEST_TOPIC, and each return the MqttResponse, or null. That body holds a fresh
 * random UUID, the adapter name "cube-adapter-zigbee", a parameter map and an action name. Device
 * deletion and time-zone updates instead publish plain maps to their own topics. The shared state
 * is discoverOwner and the searchingCache flow, which discovery start and stop both clear. The
 * lifecycle scope stored by initialize must exist before startSynchronizeTimeZone can launch
 * anything.
 */
package com.galrenex.zigbee

import androidx.lifecycle.LifecycleCoroutineScope
import com.galrenex.common.log.Logger
import com.galrenex.common.mqtt.MqttManager
import com.galrenex.common.repository.DeviceInfoRepository
import com.galrenex.common.service_manager.IWebSocketService
import com.galrenex.common.service_manager.MqttResponse
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.common.service_manager.SubDevice
import com.galrenex.common.static_message.StaticDataManager
import com.galrenex.common.utils.DateTimeUtil
import com.galrenex.zigbee.business.network_role.ZigbeeNetworkRoleManager
import com.galrenex.zigbee.cubeconnector.CubeRequestBody
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import java.util.UUID

object ZigbeeManager {
    private const val TAG = "ZigbeeManager"

    /**
     * Connects to a broker on the loopback address, subscribes to every topic in TOPICS_MAP and
     * routes each incoming message to distributeMessage.
     */
    var mqttManager = MqttManager(
        "tcp://127.0.0.1:1884",
        "galrenex_mqtt",
        "app_dev_1",
            "YOUR_MQTT_PASSWORD",
        TOPICS_MAP.values.toList(),
        ::distributeMessage
    )

    /**
     * Set only by initialize. While it is null, the safe call in startSynchronizeTimeZone skips
     * the launch and does nothing.
     */
    private var lifecycleScope: LifecycleCoroutineScope? = null

    /**
     * Set only after a start response with error 0 and cleared only after a stop response with
     * error 0, so a failed request leaves the previous owner in place.
     */
    private var discoverOwner: DiscoverSource? = null

    suspend fun initialize(lifecycleScope: LifecycleCoroutineScope) {
        this.lifecycleScope = lifecycleScope
        mqttManager.launchMqtt()
    }

    fun isMqttConnected(): Boolean {
        return mqttManager.isMqttConnected()
    }

    /**
     * True only while discovery started from DiscoverSource.Local has not yet been stopped
     * successfully.
     */
    fun isLocalSearching(): Boolean {
        return discoverOwner == DiscoverSource.Local
    }

    /**
     * The cache is cleared before publishing, so results from an earlier search are dropped even
     * when this request fails or returns null.
     */
    suspend fun startDiscover(source: DiscoverSource = DiscoverSource.Local): MqttResponse? {
        Logger.d(TAG, "开网添加子设备")
        resetSearchingCache()
        return mqttManager.publish(
            CUBE_CONNECTOR_REQUEST_TOPIC, Gson().toJson(
                CubeRequestBody(
                    UUID.randomUUID().toString(),
                    "cube-adapter-zigbee",
                    mapOf<String, Boolean>("permitJoin" to true),
                    "discoverDevice"
                )
            )
        )
            ?.also { response ->
                if (response.error == 0) {
                    discoverOwner = source
                }
            }
    }

    suspend fun stopDiscover(): MqttResponse? {
        Logger.d(TAG, "停止添加子设备")
        resetSearchingCache()
        // Cleared before publishing, so TopicHandler stops treating the network as searching even
        // if the stop request fails. The assignment after success sets it again.
        TopicHandler.isSearching = false
        return mqttManager.publish(
            CUBE_CONNECTOR_REQUEST_TOPIC, Gson().toJson(
                CubeRequestBody(
                    UUID.randomUUID().toString(),
                    "cube-adapter-zigbee",
                    mapOf<String, Boolean>("permitJoin" to false),
                    "discoverDevice"
                )
            )
        )
            ?.also { response ->
                if (response.error == 0) {
                    discoverOwner = null
                    TopicHandler.isSearching = false
                }
            }
    }

    fun clearSearchingCache() {
        resetSearchingCache()
    }

    suspend fun sendTransmitPower(turboMode: Boolean): MqttResponse? {
        Logger.d(TAG, "发送 TransmitPower")
        return mqttManager.publish(
            CUBE_CONNECTOR_REQUEST_TOPIC, Gson().toJson(
                CubeRequestBody(
                    UUID.randomUUID().toString(),
                    "cube-adapter-zigbee",
                    mapOf<String, Boolean>("transmitPower" to turboMode),
                    "transmitPowerUpdate"
                )
            )
        )
    }

    /**
     * Reads turboMode from device info, defaulting to false, and reports it over the web socket
     * service. When no service is set, result is null and is only logged.
     */
    suspend fun reportTurboMode() {
        val turboMode = DeviceInfoRepository.getDeviceInfoParam("turboMode", Boolean::class.java, false)
        val result = ServiceManager.webSocketService?.reportDeviceMessage(
            deviceid = StaticDataManager.getDeviceID(),
            actionType = IWebSocketService.ReportType.Update,
            params = mapOf("turboMode" to turboMode),
        )
        Logger.i(TAG, "上报 turboMode 结果：result=$result")
    }

    /**
     * The MAC is concatenated into the topic, so a null MAC yields "zigbee/device/null/delete".
     * This request passes the 15000 ms delete timeout.
     */
    suspend fun deleteDevice(mac: String?): MqttResponse? {
        Logger.d(TAG, "主动删除 zigbee 子设备")
        return mqttManager.publish(
            "zigbee/device/" + mac + "/delete",
            Gson().toJson(mapOf("delete" to mac)),
            DELETE_REQUEST_TIMEOUT
        )
    }

    /**
     * Runs on the IO dispatcher. Any exception from reading the zone or publishing is logged and
     * not rethrown, and the response is discarded.
     */
    fun startSynchronizeTimeZone() {
        lifecycleScope?.launch(Dispatchers.IO) {
            try {
                Logger.d(TAG, "中间件上线，主动同步时区")
                val id = DateTimeUtil.getTimeZoneID().id
                val offsetMinutes = DateTimeUtil.getTimeZoneOffsetMinutes()

                synchronizeTimeZone(id, offsetMinutes)
            } catch (e: Exception) {
                Logger.e(TAG, "同步时区失败: ${e.message}$e")
            }
        }
    }

    /**
     * Sends the zone ID and its offset in minutes under the keys timeZone and offset with the
     * action handleSetTimeZone.
     */
    suspend fun synchronizeTimeZone(timeZone: String, tzOffset: Int): MqttResponse? {
        Logger.d(TAG, "同步 time_zone timeZone:$timeZone, tzOffset:$tzOffset")
        return mqttManager.publish(
            CUBE_CONNECTOR_REQUEST_TOPIC, Gson().toJson(
                CubeRequestBody(
                    UUID.randomUUID().toString(),
                    "cube-adapter-zigbee",
                    mapOf("timeZone" to timeZone, "offset" to tzOffset),
                    "handleSetTimeZone"
                )
            )
        )
    }

    /**
     * Publishes the current and previous zone maps under TZ and PREVTZ on a separate topic,
     * without the CubeRequestBody wrapper. The previous zone defaults to null.
     */
    suspend fun updateTimeZone(
        curTimeZone: Map<*, *>?,
        preTimeZone: Map<*, *>? = null,
    ): MqttResponse? {
        Logger.d(TAG, "更新 time_zone")
        return mqttManager.publish(
            "zigbee/system/tz-update", Gson().toJson(
                mapOf("TZ" to curTimeZone, "PREVTZ" to preTimeZone)
            )
        )
    }

    /**
     * Devices found in the current search. Every change assigns a new list, so collectors receive
     * each update.
     */
    val searchingCache = MutableStateFlow<List<SubDevice>>(mutableListOf())

    private fun resetSearchingCache() {
        searchingCache.value = mutableListOf()
    }

    /**
     * Copies, appends and reassigns, because mutating the held list in place would not emit a new
     * value. Duplicates are not checked, so adding a device twice gives two entries.
     */
    fun addSearchingCache(subDevice: SubDevice) {
        val searchingList = searchingCache.value.toMutableList()
        searchingList.add(subDevice)
        searchingCache.value = searchingList
    }

    /**
     * Removes every entry whose deviceid matches, so repeated additions of one device all go at
     * once.
     */
    fun deleteSearchingCache(subDevice: SubDevice) {
        val searchingList = searchingCache.value.toMutableList()
        searchingList.removeAll { it.deviceid == subDevice.deviceid }
        searchingCache.value = searchingList
    }

    /**
     * In milliseconds: 10000 is 10 seconds.
     */
    const val READ_REQUEST_TIMEOUT = 10000L

    /**
     * In milliseconds: 15000 is 15 seconds, used by deleteDevice.
     */
    const val DELETE_REQUEST_TIMEOUT = 15000L

    /**
     * For the Repeater role only coordinatorLeave is sent. Any other role also asks for graceful
     * removal of devices with responses disabled.
     */
    suspend fun clearZigbeeNetWork(): MqttResponse? {
        Logger.d(TAG, "发送 clearZigbeeNetWork")
        val value = if (ZigbeeNetworkRoleManager.getCurrentZigbeeNetworkRole() == ZigbeeNetworkRoleManager.ZigbeeNetworkRole.Repeater) {
            mapOf("coordinatorLeave" to true)
        } else {
            mapOf(
                "coordinatorLeave" to true,
                "removeDevices" to mapOf(
                    "enable" to true,
                    "deviceRemoveMode" to "graceful",
                    "disableResponse" to true
                )
            )
        }
        return mqttManager.publish(
            CUBE_CONNECTOR_REQUEST_TOPIC, Gson().toJson(
                CubeRequestBody(
                    UUID.randomUUID().toString(),
                    "cube-adapter-zigbee",
                    value,
                    "handleBridgeResetAndDeviceLeaveNetwork"
                )
            )
        )
    }

    /**
     * Sends an empty parameter map, so the action name alone selects the scan.
     */
    suspend fun scanZigbeeChannelRssi(): MqttResponse? {
        Logger.d(TAG, "扫描 Zigbee 信道 RSSI")
        return mqttManager.publish(
            CUBE_CONNECTOR_REQUEST_TOPIC, Gson().toJson(
                CubeRequestBody(
                    UUID.randomUUID().toString(),
                    "cube-adapter-zigbee",
                    emptyMap<String, Any>(),
                    "scanZigbeeChannelRssi"
                )
            )
        )
    }

    /**
     * The channel number is passed through without a range check.
     */
    suspend fun updateZigbeeChannel(channel: Int): MqttResponse? {
        Logger.d(TAG, "切换 Zigbee 信道 channel=$channel")
        return mqttManager.publish(
            CUBE_CONNECTOR_REQUEST_TOPIC, Gson().toJson(
                CubeRequestBody(
                    UUID.randomUUID().toString(),
                    "cube-adapter-zigbee",
                    mapOf("channel" to channel),
                    "updateZigbeeChannel"
                )
            )
        )
    }

    /**
     * Like the scan request, this sends an empty parameter map and relies on the action name.
     */
    suspend fun getZigbeeNetworkParams(): MqttResponse? {
        Logger.d(TAG, "获取 Zigbee 网络参数")
        return mqttManager.publish(
            CUBE_CONNECTOR_REQUEST_TOPIC, Gson().toJson(
                CubeRequestBody(
                    UUID.randomUUID().toString(),
                    "cube-adapter-zigbee",
                    emptyMap<String, Any>(),
                    "getZigbeeNetworkParams"
                )
            )
        )
    }

    /**
     * Closes the MQTT connection, then empties the cache. If the close throws, the cache reset is
     * skipped and the error is logged. discoverOwner and lifecycleScope are left unchanged.
     */
    fun destroy() {
        try {
            mqttManager.destroy()
            resetSearchingCache()
            Logger.d(TAG, "清除 Zigbee mqtt 连接")
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.e(TAG, "销毁 ZigbeeManager 失败 ${e.message}")
        }
    }
}
