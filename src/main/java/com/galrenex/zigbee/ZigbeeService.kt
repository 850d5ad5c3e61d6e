/*
 * Runs as an Android lifecycle service that, on its first start, initializes the Zigbee singletons
 * in its lifecycle scope, then acts as the IZigbeeService facade for the rest of the app. The
 * control flow runs from startZigbeeService to onStartCommand, which the isRunning flag guards so
 * that initialization runs at most once, and then to a coroutine that initializes the time zone,
 * model conversion, WebSocket listeners, ZigbeeManager, OTA, binding and feature-support managers
 * in that order. onDestroy reverses this by clearing the flag and the static context and
 * destroying ZigbeeManager. Most interface methods delegate directly to a manager. Others turn
 * manager state into plain maps, or resolve a deviceid to a mac before publishing an MQTT topic.
 */
package com.galrenex.zigbee

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Binder
import android.os.IBinder

import androidx.lifecycle.LifecycleService
import androidx.lifecycle.lifecycleScope

import com.galrenex.common.log.Logger
import com.galrenex.common.manager.binding_relation.BindingRelationManager
import com.galrenex.common.model.ControlSource
import com.galrenex.common.service_manager.IZigbeeService
import com.galrenex.common.service_manager.MqttResponse
import com.galrenex.common.service_manager.OTAInfo
import com.galrenex.common.service_manager.SubDevice
import com.galrenex.zigbee.business.convertmodel.ConvertModelManager
import com.galrenex.zigbee.business.network_role.RepeatRoleManager
import com.galrenex.zigbee.business.network_role.ZigbeeNetworkRoleManager
import com.galrenex.zigbee.business.timezone.TimeZoneSync
import com.galrenex.zigbee.config.UIID_DEFAULT_NAME_MAP
import com.galrenex.zigbee.device.ZigbeeDeviceManager
import com.galrenex.zigbee.device.feature_support.FeatureSupportManager
import com.galrenex.zigbee.device.remote_capability_linkage.RemoteCapabilityLinkageDeviceState
import com.galrenex.zigbee.device.remote_capability_linkage.RemoteCapabilityLinkageManager
import com.galrenex.zigbee.device.remote_capability_linkage.RemoteCapabilityLinkagePublisher
import com.galrenex.zigbee.ota.Cube
import com.galrenex.zigbee.ota.SubDeviceOTAManager
import com.google.gson.Gson

import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

import org.json.JSONObject

/**
 * The service is also the IZigbeeService implementation, so local clients reach the same instance
 * through ZigbeeServiceBinder.
 */
class ZigbeeService : LifecycleService(), IZigbeeService {
    /**
     * Stops repeated start requests from running initialization twice. Only onDestroy resets it,
     * so a service that has been destroyed and then started again initializes once more.
     */
    private var isRunning = false

    companion object {
        private const val CHANNEL_ID = "zigbee_channel"
        private const val CHANNEL_NAME = "ZigbeeService"
        private const val NOTIFICATION_ID = 1005

        /**
         * This field is non-null only between the first onStartCommand and onDestroy. It holds the
         * service itself, which is why the static-field leak lint is suppressed.
         */
        @SuppressLint("StaticFieldLeak")
        var applicationContext: Context? = null

        /**
         * This can be called any number of times, because each call after the first reaches
         * onStartCommand while isRunning is true and returns without doing anything.
         */
        fun startZigbeeService(context: Context) {
            val intent: Intent = Intent(context, ZigbeeService::class.java)
            Logger.d("ZigbeeManager", "startZigbeeService... ")
            context.startService(intent)
        }
    }


    /**
     * One binder is created per service instance, and the same binder is returned to every onBind
     * caller.
     */
    private val binder = ZigbeeServiceBinder(this)

    override fun onCreate() {
        super.onCreate()
        Logger.d("ZigbeeManager", "onCreate... ")
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // 如果任务已经在运行，则忽略此次调用
        if (isRunning) {
            Logger.d("ZigbeeManager", "任务已在运行，忽略此次 onStartCommand 调用。")
            // START_NOT_STICKY tells the system not to recreate the service on its own if it is
            // killed. The first-start path below returns the same value.
            return START_NOT_STICKY
        }
        isRunning = true
        // super.onStartCommand is reached only on the first run, because the guarded path above
        // returns before it.
        super.onStartCommand(intent, flags, startId)
        Logger.d("ZigbeeManager", "onStartCommand... ")
        // The static context is set before the coroutine is launched, so code started by the
        // initializers below can already read it.
        ZigbeeService.applicationContext = this
        // The init calls run one after another inside a single coroutine, so the order shown is
        // the order of initialization. lifecycleScope is cancelled when the service is destroyed,
        // which stops unfinished work.
        lifecycleScope.launch {
            Logger.d("ZigbeeManager", "launchMqtt... ")
            TimeZoneSync.init(lifecycleScope)
            ConvertModelManager.init(lifecycleScope)

            ZigbeeWebSocketManager.registerListeners(lifecycleScope)
            ZigbeeManager.initialize(lifecycleScope)
            // The OTA manager receives the service itself. The binding manager after it receives
            // the service's own applicationContext property, not the companion field of the same
            // name.
            SubDeviceOTAManager.init(lifecycleScope, this@ZigbeeService)
            // 初始化绑定关系管理
            BindingRelationManager.initialize(this@ZigbeeService.applicationContext)
            // 初始化能力支持管理器
            FeatureSupportManager.initialize()
        }
        return START_NOT_STICKY

    }

    /**
     * ZigbeeManager.destroy runs after super.onDestroy, by which time lifecycleScope has already
     * been cancelled.
     */
    override fun onDestroy() {
        super.onDestroy()
        Logger.d("ZigbeeManager", " Zigbee Service onDestroy 销毁 ")
        isRunning = false
        ZigbeeService.applicationContext = null
        ZigbeeManager.destroy()
    }


    /**
     * The binder holds a strong reference to the service, so in-process clients can cast the
     * IBinder and read service directly.
     */
    class ZigbeeServiceBinder(private val mZigbeeService: ZigbeeService) : Binder() {
        val service: ZigbeeService
            get() = mZigbeeService
    }

    override fun onBind(intent: Intent): IBinder? {
        super.onBind(intent)
        return binder
    }

    /**
     * This reads the same TopicHandler.isSearching flag that getCommissioningState checks.
     */
    override fun isSearchIng(): Boolean {
        return TopicHandler.isSearching;
    }

    override suspend fun startDiscover(): MqttResponse? {
        return ZigbeeManager.startDiscover();
    }

    override suspend fun stopDiscover(): MqttResponse? {
        return ZigbeeManager.stopDiscover();
    }

    /**
     * asStateFlow hands out a read-only view of ZigbeeManager's mutable flow. Collectors see each
     * update but cannot write to it.
     */
    override suspend fun getSearchingCache(): StateFlow<List<SubDevice>> {
        return ZigbeeManager.searchingCache.asStateFlow();
    }

    override fun clearSearchIngCache() {
        ZigbeeManager.clearSearchingCache();
    }

    /**
     * A stored name always wins, and an empty string is returned unchanged. Only a null name falls
     * back to getDefaultName, which uses the uiid, manufacturer and model from the raw message.
     */
    override fun getZigbeeDefaultName(subDevice: SubDevice): String {
        return subDevice.name
            ?: getDefaultName(
                subDevice.uiid,
                subDevice.rawMessage.manufacturer,
                subDevice.rawMessage.model
            )
    }

    override suspend fun deleteDevice(deviceid: String?): MqttResponse? {
        // An unknown deviceid returns null and nothing is sent. deleteDeviceByMac skips this
        // lookup and passes the mac straight through.
        val target = ZigbeeDeviceManager.getSubDeviceByDeviceid(deviceid) ?: return null;
        return ZigbeeManager.deleteDevice(target.mac);
    }

    override suspend fun deleteDeviceByMac(mac: String?): MqttResponse? {
        return ZigbeeManager.deleteDevice(mac);
    }

    override suspend fun deviceLeft(mac: String?) {
        ZigbeeDeviceManager.deviceLeft(mac)
    }

    override suspend fun requestDeviceStatusChange(
        deviceid: String?,
        websocketParams: Map<String, Any?>?,
        controlSource: ControlSource,
    ): MqttResponse? {
        return ZigbeeDeviceManager.requestDeviceStatusChange(
            deviceid = deviceid,
            websocketParams = websocketParams,
            controlSource = controlSource
        )
    }

    override suspend fun sendTransmitPower(turboMode: Boolean): MqttResponse? {
        return ZigbeeManager.sendTransmitPower(turboMode)
    }

    override suspend fun sendZigbeeRequest(
        deviceid: String?,
        queryParams: Map<String, Any?>?,
        serverMessage: Map<String, Any>?
    ): Map<String, Any?>? {
        // The request goes down the read path: the query parameters and the server message are
        // handed to handleReadRequest, and its map is returned as it is.
        return ZigbeeDeviceManager.handleReadRequest(deviceid, queryParams, serverMessage)
    }

    override fun subDeviceSupportsCapability(
        deviceId: String?,
        capability: String?
    ): Boolean {
        return ZigbeeDeviceManager.subDeviceSupportsCapability(deviceId, capability)
    }

    override suspend fun startRepeaterPair(): MqttResponse? {
        return RepeatRoleManager.startRepeaterPair()
    }

    override suspend fun stopRepeaterPair(): MqttResponse? {
        return RepeatRoleManager.stopRepeaterPair()
    }

    override suspend fun unPairGateway(): MqttResponse? {
        return RepeatRoleManager.unPairGateway()
    }

    // 检查是否已配对网关
    override fun getHasPairedGateway(): Boolean {
        return RepeatRoleManager.hasPairedGateway
    }

    /**
     * This flattens pairedGatewayInfo into a map with two keys, panID and channel. It returns null
     * while no gateway info is held.
     */
    override fun getPairedGatewayData(): Map<String, Any?>? {
        val data = RepeatRoleManager.pairedGatewayInfo
        if (data == null) {
            return null
        }
        return mapOf(
            "panID" to data.panID,
            "channel" to data.channel
        )
    }

    override fun isRepeater(): Boolean {
        return ZigbeeNetworkRoleManager.isRepeater()
    }

    override fun isCoordinator(): Boolean {
        return ZigbeeNetworkRoleManager.isCoordinator()
    }

    /**
     * This exposes the repeater pairing state as isPairing, countdown and startTime, or null when
     * there is no current pairing state.
     */
    override fun getRepeaterPairingState(): Map<String, Any?>? {
        val data = RepeatRoleManager.currentPairingState
        if (data == null) {
            return null
        }
        return mapOf(
            "isPairing" to data.isPairing,
            "countdown" to data.countdown,
            "startTime" to data.startTime
        )
    }

    /**
     * Countdown values are exposed only while a search is running. Whenever a map is returned,
     * isCommissioning is true.
     */
    override fun getCommissioningState(): Map<String, Any?>? {
        if (!TopicHandler.isSearching) {
            return null
        }
        return mapOf(
            "isCommissioning" to true,
            "countdown" to TopicHandler.commissioningCountdown,
            "startTime" to TopicHandler.commissioningStartTime
        )
    }

    override suspend fun handleSwitchZigbeeNetworkRole(role: String?): Boolean {
        // A null role throws a NullPointerException at the !! operator before
        // ZigbeeNetworkRoleManager is called. syncCloudZigbeeNetworkRole below behaves the same
        // way.
        return ZigbeeNetworkRoleManager.handleSwitchZigbeeNetworkRole(role!!)
    }

    override suspend fun syncCloudZigbeeNetworkRole(role: String?) {
        Logger.i("ZigbeeManager", "同步来自云端的 Zigbee 角色 $role")
        ZigbeeNetworkRoleManager.setCloudZigbeeNetworkRole(role!!)
    }

    override fun handleSubDeviceUpgrade(deviceid: String, message: JSONObject?) {
        // A null message throws at the !! operator, so the OTA manager never receives null.
        SubDeviceOTAManager.handleSubDeviceUpgrade(deviceid, message!!)
    }

    override fun handleSubDeviceCheck(deviceid: String?): Map<String, Any?>? {
        return SubDeviceOTAManager.handleSubDeviceCheck(deviceid)
    }

    /**
     * This copies only isChecking and upgradeVersion from Cube's entry into OTAInfo. It returns
     * null when Cube has no entry for the mac.
     */
    override fun getOTAInfo(deviceMac: String?): OTAInfo? {
        return Cube.getOTAInfo(deviceMac)?.let {
            OTAInfo(it.isChecking, it.upgradeVersion)
        }
    }

    override fun getActiveOtaState(deviceMac: String?): String? {
        return Cube.getActiveOtaState(deviceMac)
    }

    override suspend fun setBindStatus(bindStatus: Int, target: String?): MqttResponse? {
        val targetDevice = ZigbeeDeviceManager.getSubDeviceByDeviceid(target)
        val deviceMac = targetDevice?.mac
        if (deviceMac == null) {
            Logger.e("ZigbeeManager", "设置远程温度源绑定状态失败：找不到 mac，target=$target")
            return null
        }
        // If no device matches target, deviceMac is null, so the error is logged and null is
        // returned without publishing.
        val topic = "zigbee/device/${deviceMac}/update/thermostat-remote-source/bind-status"
        // Gson serializes the one-entry map as a JSON object. For example, bindStatus 1 for mac
        // AB12 publishes {"bindStatus":1} to
        // zigbee/device/AB12/update/thermostat-remote-source/bind-status.
        val params = mapOf("bindStatus" to bindStatus)
        return ZigbeeManager.mqttManager.publish(topic, Gson().toJson(params))
    }

    override suspend fun syncSourceTemperature(temperature: Float, target: String?): MqttResponse? {
        val targetDevice = ZigbeeDeviceManager.getSubDeviceByDeviceid(target)
        val deviceMac = targetDevice?.mac
        if (deviceMac == null) {
            Logger.e("ZigbeeManager", "同步远程温度源温度失败：找不到 mac，target=$target")
            return null
        }
        // As in setBindStatus, a missing mac is logged and null is returned without publishing.
        val topic = "zigbee/device/${deviceMac}/update/thermostat-remote-source/temp"
        // For example, temperature 21.5 for mac AB12 publishes {"temp":21.5} to
        // zigbee/device/AB12/update/thermostat-remote-source/temp.
        val params = mapOf("temp" to temperature)
        return ZigbeeManager.mqttManager.publish(topic, Gson().toJson(params))
    }

    override fun getSubDeviceByDeviceid(deviceId: String?): SubDevice? {
        return ZigbeeDeviceManager.getSubDeviceByDeviceid(deviceId)
    }

    override fun getZigbeeDeviceMap(): Map<String, SubDevice> {
        return ZigbeeDeviceManager.getZigbeeDeviceMap()
    }

    override fun getZigbeeDeviceByDeviceMac(deviceMac: String?): SubDevice? {
        return ZigbeeDeviceManager.getZigbeeDeviceByDeviceMac(deviceMac)
    }

    /**
     * The map is keyed by the uiid as a string, so uiid 7 looks up "7". An unknown uiid returns
     * null, as does the Chinese-name variant below.
     */
    override fun getZigbeeDeviceDefaultEnName(uiid: Int): String? {
        return UIID_DEFAULT_NAME_MAP[uiid.toString()]?.en
    }

    override fun getZigbeeDeviceDefaultZhName(uiid: Int): String? {
        return UIID_DEFAULT_NAME_MAP[uiid.toString()]?.zh
    }

    override fun sendRemoteCapabilityLinkage(bindingRelationJson: String?, bindState: Int?, sourceId: String?) {
        RemoteCapabilityLinkageManager.sendLinkageForBinding(bindingRelationJson, bindState, sourceId)
    }

    override fun clearRemoteCapabilityLinkageState(use: Int, target: String?) {
        RemoteCapabilityLinkageManager.clearBindingState(use, target)
    }

    /**
     * The state carries the target device's serial number, but it is published to sourceId as the
     * receiver.
     */
    override suspend fun updateThermostatTargetSetpointLinkage(
        sourceId: String?,
        targetId: String?,
        bindState: Int,
        targetSetpoint: Float?
    ): MqttResponse? {
        // 获取目标设备的序列号
        val targetDevice = ZigbeeDeviceManager.getSubDeviceByDeviceid(targetId)
        if (targetDevice == null) {
            Logger.e("ZigbeeManager", "找不到目标温度联动 target: $targetId")
            return null
        }

        // 构建联动参数（标准 Map）
        val items = mutableMapOf<String, Any>("bindState" to bindState)
        // targetSetpoint is added only when bindState is non-zero and a setpoint is given.
        // bindState 0 sends only {"bindState":0}, while bindState 1 with setpoint 22.0 sends both
        // keys.
        if (bindState != 0 && targetSetpoint != null) {
            items["targetSetpoint"] = targetSetpoint
        }

        // 构建联动数据
        val deviceState = RemoteCapabilityLinkageDeviceState(
            serialNumber = targetDevice.rawMessage.serialNumber,
            capability = "thermostat-target-setpoint",
            name = null,
            state = items
        )

        // 发送联动数据
        return RemoteCapabilityLinkagePublisher.publish(
            receiverDeviceId = sourceId,
            states = listOf(deviceState)
        )
    }

    /**
     * 清空 Zigbee 网络
     *
     * @return MQTT 响应结果
     */
    override suspend fun clearZigbeeNetWork(): MqttResponse? {
        return ZigbeeManager.clearZigbeeNetWork()
    }

    /**
     * 扫描环境中的 Zigbee 信道信号强度
     *
     * @return MQTT 响应结果
     */
    override suspend fun scanZigbeeChannelRssi(): MqttResponse? {
        return ZigbeeManager.scanZigbeeChannelRssi()
    }

    /**
     * 更新 Zigbee 信道
     *
     * @param channel 要设置的信道
     * @return MQTT 响应结果
     */
    override suspend fun updateZigbeeChannel(channel: Int): MqttResponse? {
        // No range check is done on channel in this method; the value is forwarded as it is.
        return ZigbeeManager.updateZigbeeChannel(channel)
    }

    /**
     * 获取 Zigbee 网络参数
     *
     * @return MQTT 响应结果
     */
    override suspend fun getZigbeeNetworkParams(): MqttResponse? {
        return ZigbeeManager.getZigbeeNetworkParams()
    }
}
