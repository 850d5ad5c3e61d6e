/*
 * Keeps a process-wide registry of remote BLE sub-devices in step with local storage, the gateway
 * server and the WebSocket link. initialize restores the cached address map into
 * BleRemoteDeviceRepository, starts collectors for add-state and server-delete events, waits for
 * the WebSocket service so it can report devices on each connect, and only then registers itself
 * as the Bluetooth callback. A join from the Bluetooth layer goes through registerDeviceID, the
 * repository, the device store and the screen list. Status advertisements are forwarded only for
 * addresses already in the repository. All asynchronous work runs on managerScope, off the calling
 * thread.
 */
package com.galrenex.nspanelpro.ui.manager

import android.content.Context
import android.util.Log
import com.galrenex.common.ble.BleDeviceCallback
import com.galrenex.common.ble.CkBluetoothManager
import com.galrenex.common.ble.util.BluetoothData
import com.galrenex.common.eventbus.RemoteWsEventBus
import com.galrenex.common.gateway.GatewayApiHelper
import com.galrenex.common.gateway.model.AddSubDevice
import com.galrenex.common.gateway.model.AddSubDevicesBody
import com.galrenex.common.gateway.model.AddSubDevicesResponse
import com.galrenex.common.log.Logger
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.repository.DeviceInfoRepository
import com.galrenex.common.repository.DeviceRepository
import com.galrenex.common.repository.UserRepository
import com.galrenex.common.repository.ble_remote.BleRemoteDeviceAddrUtils
import com.galrenex.common.repository.ble_remote.BleRemoteDeviceRepository
import com.galrenex.common.repository.ble_remote.ItemBleRemoteDeviceInfo
import com.galrenex.common.service_manager.ConnectStatusCallback
import com.galrenex.common.service_manager.IWebSocketService
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.common.service_manager.ServiceType
import com.galrenex.common.setting_config.ConfigConstants
import com.galrenex.common.setting_config.SecureConfigManager
import com.galrenex.common.setting_config.SystemSettingManager
import com.galrenex.common.static_message.StaticDataManager
import com.galrenex.websocket.handler.CmdItem
import com.galrenex.websocket.handler.SubDeviceHandler
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.drop
import org.json.JSONObject

private const val TAG = "BleRemoteDeviceManager"

/**
 * Singleton that receives Bluetooth advertisements; the private constructor means every user goes
 * through getInstance.
 */
class BleRemoteDeviceManager private constructor() : BleDeviceCallback {
    companion object {
        @Volatile
        private var instance: BleRemoteDeviceManager? = null

        fun getInstance(): BleRemoteDeviceManager {
            return instance ?: synchronized(this) {
                instance ?: BleRemoteDeviceManager().also { instance = it }
            }
        }
    }

    /**
     * Becomes true only inside the service-ready block of waitForWebSocketService, so other code
     * in this module can tell whether the connect listener step has run.
     */
    internal var alreadyRegister = false
    /**
     * Flipped before any setup work, so a second initialize call returns early even if the first
     * one's setup threw part way.
     */
    private var initialized = false
    /**
     * SupervisorJob keeps one failed child coroutine from cancelling the scope or its sibling
     * jobs; Dispatchers.IO suits the storage and network calls launched here.
     */
    private val managerScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Set in initialize; handleNewDevice and playMusicWhenAdd read it, and reading it before
     * initialize throws UninitializedPropertyAccessException.
     */
    internal lateinit var applicationContext: Context

    /**
     * 初始化方法（整个生命周期内只执行一次）
     */
    fun initialize(context: Context) {
        if (initialized) {
            Logger.e(TAG, "BleRemoteDeviceManager 已经初始化，请勿重复初始化")
            return
        }
        initialized = true
        Logger.d(TAG, "BleRemoteDeviceManager 初始化")

        // The application context is kept so this long-lived singleton never holds on to an
        // Activity.
        applicationContext = context.applicationContext

        // 从本地存储初始化远程蓝牙子设备
        initLocalBleRemoteDevice()
        // 初始化设备新增监听
        initializeDeviceMonitoring()
        // 初始化服务端删除子设备的监听
        initializeDeleteMonitoring()
        waitForWebSocketService()
        // Registered last: initLocalBleRemoteDevice runs synchronously above, so status
        // advertisements arriving here already find the cached addresses in the repository.
        CkBluetoothManager.setBleDeviceCallback(this)
    }

    /**
     * 初始化本地 BleRemoteDevice 缓存
     */
    private fun initLocalBleRemoteDevice() {
        // Any storage or JSON failure is caught and logged, and the repository is not initialized
        // from the cache in that case.
        try {
            val bleRemoteDeviceCache =
                SecureConfigManager.getString(ConfigConstants.LOCAL_SUB_DEVICES_BLE_REMOTE_CACHE)
            Logger.d("BleRemoteDeviceManager", "initLocalBleRemoteDevice 从存储中获取到了 bleMap: ${bleRemoteDeviceCache}")

            // 去除双引号
            val bleRemoteDeviceCachePure = bleRemoteDeviceCache.removeSurrounding("\"")
            // removeSurrounding strips one leading and one trailing quote only when both are
            // present, so "\"{...}\"" becomes {...}; an empty cache returns here without touching
            // the repository.
            if (bleRemoteDeviceCachePure.length <= 0) return

            // 使用 Gson 解析 json 字符串
            val bleRemoteDeviceMap = Gson().fromJson<Map<String, ItemBleRemoteDeviceInfo>>(
                bleRemoteDeviceCachePure,
                object : TypeToken<Map<String?, ItemBleRemoteDeviceInfo?>?>() {}.type
            )

            // 矫正映射表：含 "-" 的 addr 转为无符号十六进制拼接字符串
            val correctedMap = mutableMapOf<String, ItemBleRemoteDeviceInfo>()
            // Keys containing "-" are converted by BleRemoteDeviceAddrUtils and joined with no
            // separator, and the entry's addr is rewritten to the same string, so the key and the
            // addr field always agree in the corrected map.
            bleRemoteDeviceMap.forEach { (key, value) ->
                if (key.contains("-")) {
                    val hexStr = BleRemoteDeviceAddrUtils.signedHexStrToUnsignedHexList(key).joinToString("")
                    correctedMap[hexStr] = value.copy(addr = hexStr)
                } else {
                    correctedMap[key] = value
                }
            }
            // 初始化蓝牙子设备映射表
            BleRemoteDeviceRepository.initBleRemoteDeviceInfoMap(correctedMap)
            Logger.d("BleRemoteDeviceManager", "纠正后的 bleMap:  $correctedMap")

            if (correctedMap.isNotEmpty()) {
                // 初始化已存在的 ble 设备监听
                Logger.d("BleRemoteDeviceManager", "当前存在 ble 设备，openBluetoothListen: ")
                // Only when at least one device was restored; the work is launched, so initialize
                // does not wait for it.
                managerScope.launch { markBleRemoteDevicesOnline(correctedMap) }
            }

        } catch (e: Exception) {
            Logger.e(TAG, "initLocalBleRemoteDevice 获取本地数据失败 $e")
        }
    }

    /**
     * 初始化设备监听
     */
    private fun initializeDeviceMonitoring() {
        // drop(1) skips the first combined value, which reflects the state already stored, so only
        // later changes reach the handler; collectLatest cancels a handler still running when a
        // newer value arrives.
        managerScope.launch {
            getAddBleRemoteDeviceFlow()
                .drop(1) // 避免初始状态触发
                .collectLatest { handleDeviceMonitoringEvent(it) }
        }
    }

    /**
     * 初始化设备删除监听
     */
    private fun initializeDeleteMonitoring() {
        // handleDeviceDeletionOfServer is a property initialized during construction, so it is
        // already non-null when initialize reaches this registration.
        SubDeviceHandler.registerSubDeviceHandlerListener(
            "SUB_DEVICE_DELETE_ACTION", handleDeviceDeletionOfServer
        )
    }

    private fun waitForWebSocketService() {
        managerScope.launch {
            // Inside the ready block each connect-status notification triggers connectedReport; if
            // webSocketService is null at that moment, no listener is attached although
            // alreadyRegister is still set.
            ServiceManager.runWhenServiceReady<IWebSocketService, Any>(ServiceType.WebSocketService) {
                Log.d(TAG, "WebSocketService已可用，开始注册监听器")
                alreadyRegister = true
                ServiceManager.webSocketService?.registerConnectStatusListener(
                    ConnectStatusCallback({ connectedReport() })
                )
            }
        }
    }

    /**
     * 获取新增远程蓝牙子设备的 flow
     */
    private fun getAddBleRemoteDeviceFlow(): Flow<Map<String, Any>> {
        // Each parameter flow has a default ("", "" and 0), which lets combine emit from the
        // start.
        val addTypeFlow = DeviceInfoRepository.getDeviceInfoParamFlow(
            "addType", object : TypeToken<String?>() {}.type, ""
        )

        val addSubDevFlow = DeviceInfoRepository.getDeviceInfoParamFlow(
            "addSubDevState", object : TypeToken<String?>() {}.type, ""
        )

        val addSubTimeOutFlow = DeviceInfoRepository.getDeviceInfoParamFlow(
            "addTimeOut", object : TypeToken<Int?>() {}.type, 0
        )

        // combine emits again whenever any of the three values changes; debounce(100) passes a
        // value only after 100 ms without a newer one, so updates to addType and addSubDevState 20
        // ms apart produce a single event.
        return combine(
            addTypeFlow, addSubDevFlow, addSubTimeOutFlow
        ) { addType, addSubDevState, addTimeOut ->
            getAddBleRemoteDeviceFlow(addType, addSubDevState, addTimeOut)
        }.debounce(100) // 添加防抖逻辑
    }

    /**
     * 获取删除远程蓝牙子设备的 flow
     */
    private fun getBleRemoteDeviceDeleteFlow(): Flow<List<HandleSubDevice>> {
        // Reads the "cmds" device parameter as a list of HandleSubDevice, falling back to an empty
        // list.
        return DeviceInfoRepository.getDeviceInfoParamFlow(
            "cmds",
            object : TypeToken<List<HandleSubDevice>?>() {}.type,
            emptyList()
        )
    }

    override fun onDeviceJoined(bluetoothAdvData: BluetoothData) {
        Log.d(TAG, "onDeviceJoined: $bluetoothAdvData")
        // The advertised type is mapped to a uiid; types missing from deviceUiidMap yield null and
        // the advertisement is ignored.
        val uiid = BleRemoteDeviceUtils.deviceUiidMap[bluetoothAdvData.type]
        uiid?.let {
            // 处理设备加入
            managerScope.launch { handleNewDevice(uiid, bluetoothAdvData) }
        }
    }

    override fun onDeviceStatusUpdated(bluetoothAdvData: BluetoothData) {
        val count = bluetoothAdvData.count
        val addr = bluetoothAdvData.addr
        val para = bluetoothAdvData.para
        val allBleRemoteDevices = BleRemoteDeviceRepository.getAllBleRemoteDevices()
        Logger.d(TAG, "onDeviceStatusUpdated: 接受到 $addr 的更新 $bluetoothAdvData $allBleRemoteDevices")

        // 查询是否在 allBleRemoteDevices 里，在就更新，否则丢弃
        val updatedBleRemoteDevice = BleRemoteDeviceRepository.getBleRemoteDeviceInfo(addr)
        // Only addresses already in the repository are reported, so advertisements from devices
        // that were never added are dropped.
        if (updatedBleRemoteDevice == null) {
            Logger.d(TAG, "onDeviceStatusUpdated: 未注册的设备 $addr ，忽略")
            return
        }

        Logger.d(TAG, "onDeviceStatusUpdated: 更新的 $updatedBleRemoteDevice")
        // 上报设备状态
        managerScope.launch {
            // Reporting is launched on managerScope, so the Bluetooth callback thread does not
            // wait on the suspend call.
            reportDeviceStatusUpdate(addr, count, para, updatedBleRemoteDevice)
        }
    }

    /**
     * 处理新设备添加
     */
    private suspend fun handleNewDevice(uiid: Int, bluetoothData: BluetoothData) {
        // registerDeviceID falls back to the BLE address on failure, so a failed server call still
        // registers the device.
        val deviceID = registerDeviceID(uiid, bluetoothData) ?: return
        Log.d(TAG, "handleNewDevice: deviceID $deviceID")
        // The repository entry is written first, so status advertisements from this address pass
        // the check in onDeviceStatusUpdated before the device entity exists.
        BleRemoteDeviceRepository.addBleRemoteDeviceInfo(
            bluetoothData.addr, ItemBleRemoteDeviceInfo(uiid, deviceID, bluetoothData.addr)
        )
        Log.d(TAG, "handleNewDevice: 开始播放音乐 $deviceID")
        playMusicWhenAdd()
        // With no stored user info, the entity is built with an empty apikey.
        val device = BleRemoteDeviceUtils.createDeviceEntity(
            uiid, deviceID, bluetoothData.addr, UserRepository.getInstance(applicationContext).getUserInfo()?.apikey
                ?: "", DeviceInfoRepository.getNsPanelProFamilyId()
        )

        Log.d(TAG, "handleNewDevice: 创建设备实体 $deviceID")
        DeviceRepository.getInstance(applicationContext).upsertDevice(device)
        Log.d(TAG, "handleNewDevice: 更新分屏列表 $deviceID")
        BleRemoteDeviceUtils.addDeviceToScreenList(deviceID)

        // The device is marked online before the list-changed event goes out, so listeners
        // refreshing on the event see it online.
        DeviceStatusManager.updateDeviceStatus(deviceID, true)

        // 发布设备列表变化事件
        RemoteWsEventBus.publish(RemoteWsEventBus.RemoteEvent.DeviceListChanged("device_added"))
    }

    /**
     * 上报远程蓝牙设备状态
     */
    internal suspend fun connectedReport() {
        val allBleRemoteDevices = BleRemoteDeviceRepository.getAllBleRemoteDevices()
        Logger.d(TAG, "长连接建连成功时，上报设备状态 $allBleRemoteDevices ")
        // With no registered devices nothing is sent on connect.
        if (allBleRemoteDevices.isEmpty()) {
            Logger.d(TAG, "长连接建连成功时，无 ble 设备数据")
            return
        }
        allBleRemoteDevices.values.forEach { subBleRemoteDeviceItemInfo ->
            val subDeviceStatus =
                DeviceStatusManager.getDeviceStatus(subBleRemoteDeviceItemInfo.deviceid)
            Logger.d(TAG, "长连接建连成功时，上报子设备在线")
            // The online report goes out for every device; the status update that follows is
            // skipped only for devices without a stored status, and return@forEach moves on to the
            // next device.
            reportBleOnline(subBleRemoteDeviceItemInfo)
            if (subDeviceStatus == null) {
                Logger.w(TAG, "长连接建连时，${subBleRemoteDeviceItemInfo.deviceid} 没有设备状态，无需上报")
                return@forEach
            }
            Logger.d(TAG, "长连接建连成功时，上报子设备状态: ${subDeviceStatus.status}")
            ServiceManager.webSocketService?.reportDeviceMessage(
                subBleRemoteDeviceItemInfo.deviceid,
                IWebSocketService.ReportType.Update,
                subDeviceStatus.status
            )
        }
    }

    /**
     * Sends a SubDevice report under the panel's own device ID, holding one cmd of type 2 with
     * this device's address, uiid and deviceid; if webSocketService is null, nothing is sent.
     */
    suspend fun reportBleOnline(device: ItemBleRemoteDeviceInfo) {
        ServiceManager.webSocketService?.reportDeviceMessage(
            StaticDataManager.getDeviceID(),
            IWebSocketService.ReportType.SubDevice,
            mapOf(
                "cmds" to listOf(
                    mapOf(
                        "type" to 2, "subDevId" to device.addr, "uiid" to device.uiid, "deviceid" to device.deviceid
                    )
                )
            )
        )
    }

    suspend fun registerDeviceID(uiid: Int, message: BluetoothData): String? {
        return try {
            // Registers one sub-device, marked online and with isEnd = true, using the BLE address
            // as subDevId.
            val payload = AddSubDevicesBody(
                addSubDevices = listOf(
                    AddSubDevice(
                        online = true, subDevId = message.addr, uiid = uiid
                    )
                ), isEnd = true
            )
            val response = GatewayApiHelper.callReportApi("/v2/d/gateway/report-sub-devices", payload)
            // The safe-call chain turns a null parse or any missing field into a null deviceId,
            // and only the first returned entry is used.
            val parsed = Gson().fromJson(response, AddSubDevicesResponse::class.java)
            val deviceId = parsed?.data?.addSubDevicesRet?.firstOrNull()?.deviceid

            // A null or blank deviceid falls back to the BLE address, the same result as the
            // exception path below.
            if (deviceId.isNullOrBlank()) {
                Logger.w(TAG, "注册 deviceid 为空，降级使用 addr: ${message.addr}")
                message.addr
            } else {
                Logger.d(TAG, "注册 deviceid 结果: $deviceId")
                deviceId
            }
        } catch (e: Exception) {
            Logger.e(TAG, "注册 deviceid 失败，降级使用 addr: ${message.addr}，原因: ${e.message}")
            message.addr
        }
    }

    /**
     * 添加设备成功时播放提示音
     */
    private fun playMusicWhenAdd() {
        // The prompt sound plays at the locally configured volume.
        val configVolume = SystemSettingManager.getLocalVolumeInfo()
        Log.d(TAG, "playMusicWhenAdd: $configVolume")
        SystemSettingManager.startMusicPlay(
            applicationContext, "zigbee", "searchSuc.wav", false, configVolume.volume, 3
        )
    }

    /**
     * Parses the server's "cmds" array; each entry is read inside runCatching, so an entry that is
     * not a JSON object is dropped, and missing fields become 0 or "" through optInt and
     * optString.
     */
    private val handleDeviceDeletionOfServer = object : SubDeviceHandler.SubDeviceHandlerListener {
        override fun onReceivedWSMessage(params: JSONObject) {
            Logger.d(TAG, "收到子设备删除的长链接: $params")
            // 解析 cmds
            val cmds = params.optJSONArray("cmds")?.let { array ->
                (0 until array.length()).mapNotNull { index ->
                    runCatching {
                        val cmd = array.getJSONObject(index)
                        CmdItem(
                            type = cmd.optInt("type"),
                            subDevId = cmd.optString("subDevId"),
                            deviceid = cmd.optString("deviceid")
                        )
                    }.getOrNull()
                }
            } ?: emptyList()

            // The commands are handled on managerScope, off the thread that delivered the
            // WebSocket message; a message without "cmds" still launches with an empty list.
            managerScope.launch {
                cmds.let {
                    // 处理设备删除
                    handleBleRemoteDeleteCommands(it)
                }
            }
        }
    }
}
