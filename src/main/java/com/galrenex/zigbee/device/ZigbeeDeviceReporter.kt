/*
 * Registers, deletes, lists and reports Zigbee sub-devices against the gateway's cloud API, and
 * pushes online/offline, status and screen-list messages over the WebSocket service. Every HTTP
 * call goes through GatewayApiHelper.callReportApi, and its JSON reply is parsed with Gson into a
 * response model. The HTTP functions catch exceptions and return fallback values: the serial
 * number, false, or null. WebSocket sends do nothing when ServiceManager.webSocketService is null.
 * The two extra-message functions launch their own IO coroutine and return before anything is
 * sent.
 */
package com.galrenex.zigbee.device

import com.galrenex.common.gateway.GatewayApiHelper
import com.galrenex.common.gateway.model.AddSubDevice
import com.galrenex.common.gateway.model.AddSubDevicesBody
import com.galrenex.common.gateway.model.AddSubDevicesResponse
import com.galrenex.common.gateway.model.CloudSubDevice
import com.galrenex.common.gateway.model.CloudSubDevicesResponse
import com.galrenex.common.gateway.model.DeleteSubDevicesResponse
import com.galrenex.common.gateway.model.ReportSubDevicesBody
import com.galrenex.common.gateway.model.ReportSubDevicesData
import com.galrenex.common.gateway.model.ReportSubDevicesResponse
import com.galrenex.common.gateway.model.SyncSubDevice
import com.galrenex.common.log.Logger
import com.galrenex.common.protocol.functions.NextActionFunction
import com.galrenex.common.repository.pannels.PannelsRepository
import com.galrenex.common.service_manager.DeviceInfoMsg
import com.galrenex.common.service_manager.IWebSocketService
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.common.service_manager.SubDevice
import com.galrenex.common.setting_config.UIIDCommonConfig
import com.galrenex.common.static_message.StaticDataManager
import com.galrenex.zigbee.MacAddressConverter
import com.galrenex.zigbee.UpdateStatus
import com.galrenex.zigbee.device.transform.extra_ws_message.UIIDExtraWsMessageConfig
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Zigbee 子设备上报模块
 * 
 * 负责与云端及 WebSocket 的子设备交互：
 * - 云端注册/删除/查询子设备
 * - WebSocket 上报设备上下线及状态
 * - 设备分屏管理
 */
object ZigbeeDeviceReporter {

    private const val TAG = "ZigbeeDeviceReporter"
    /**
     * Passed only to reportSubDevices and getCloudSubDevices; registerDID and deleteSubDevice use
     * the helper's default timeout.
     */
    private const val REPORT_TIMEOUT_MS = 60_000

    /**
     * 注册子设备到云端，获取云端 deviceId
     *
     * 1. 将子设备 mac 转为上报用的小端格式
     * 2. 调用 POST /v2/d/gateway/report-sub-devices 注册子设备到云端
     * 3. 成功 → 返回接口中的 deviceid
     * 4. 失败或为空 → 降级使用子设备 serialNumber
     * @return String: 返回云端 deviceId（正常）或子设备 serialNumber（降级）
     */
    suspend fun registerDID(
        uiid: Int,
        message: DeviceInfoMsg,
        name: String,
    ): String {
        // The conversion depends on uiid as well as the serial number; reportZigbeeOnline uses the
        // same conversion, so both send the same subDevId for a device.
        val reportMac = MacAddressConverter.getLittleEndianReportMacAddress(message.serialNumber, uiid)
        // Null when extra or galrenexInfo is absent; the value is sent as-is in the body.
        val galrenexDeviceId = message.extra?.galrenexInfo?.deviceid
        return try {
            // A blank model becomes null, so productModel is never sent as an empty string.
            val modelValue = message.model.takeIf { it.isNotBlank() }

            // Only one device is sent, so only the first entry of addSubDevicesRet is read from
            // the reply.
            val result = GatewayApiHelper.callReportApi(
                uri = "/v2/d/gateway/report-sub-devices",
                body = AddSubDevicesBody(
                    addSubDevices = listOf(
                        AddSubDevice(
                            online = true,
                            subDevId = reportMac,
                            uiid = uiid,
                            productModel = modelValue,
                            name = name,
                            deviceid = galrenexDeviceId,
                            digest = message.extra?.galrenexInfo?.digest,
                        )
                    ),
                    true
                )
            )
            // Malformed JSON throws and falls into the catch below; a null result is handled by
            // the safe calls on the next line.
            val res = Gson().fromJson(result, AddSubDevicesResponse::class.java)
            val deviceid = res?.data?.addSubDevicesRet?.firstOrNull()?.deviceid

            // A missing response, an empty addSubDevicesRet or a blank id all lead to the
            // fallback. For example, a reply whose addSubDevicesRet is an empty list returns
            // serialNumber. A caller can only tell the fallback from a real id by comparing the
            // result with serialNumber.
            if (!deviceid.isNullOrBlank()) {
                Logger.d(TAG, "注册 deviceid 结果: $deviceid")
                deviceid
            } else {
                Logger.w(TAG, "注册 deviceid 为空，降级使用 子设备mac ${message.serialNumber}")
                message.serialNumber
            }
        } catch (e: Exception) {
            // Network or parse errors give the same serialNumber fallback as an empty reply.
            Logger.e(TAG, "注册 deviceid 失败，降级使用 子设备mac ${message.serialNumber}，原因: ${e.message}")
            message.serialNumber
        }
    }

    /**
     * 删除云端子设备
     * DELETE /v2/d/gateway/sub-device?deviceid={deviceid}
     * @param deviceid 子设备 deviceid
     * @return Boolean: 成功返回 true
     */
    suspend fun deleteSubDevice(deviceid: String): Boolean = try {
        val result = GatewayApiHelper.callReportApi(
            uri = "/v2/d/gateway/sub-device?deviceid=$deviceid",
            body = null,
            method = "DELETE"
        )
        val res = Gson().fromJson(result, DeleteSubDevicesResponse::class.java)
        Logger.d(TAG, "删除子设备响应: $res")
        // Only error == 0 counts as success; a null response or a missing error field yields
        // false.
        res?.error == 0
    } catch (e: Exception) {
        Logger.e(TAG, "删除子设备失败: ${e.message}")
        false
    }

    /**
     * 上报子设备列表到云端
     * POST /v2/d/gateway/report-sub-devices
     *
     * @param addSubDevices 新注册的子设备列表，默认 null
     * @param syncSubDevices 已同步的子设备列表，默认 null；两者都未传时上报空列表
     * @param isEnd 分页结束标志，true 表示最后一页
     * @return ReportSubDevicesData? 成功返回响应数据，失败返回 null
     */
    suspend fun reportSubDevices(
        addSubDevices: List<AddSubDevice>? = null,
        syncSubDevices: List<SyncSubDevice>? = null,
        isEnd: Boolean = true,
    ): ReportSubDevicesData? {
        return try {
            // With both lists null, sync becomes emptyList(). With a non-empty add list and a null
            // sync list, sync stays null. With an empty add list and a null sync list, sync
            // becomes emptyList(). A given sync list is always used as-is.
            val effectiveSyncList = syncSubDevices ?: if (addSubDevices != null && addSubDevices.isNotEmpty()) null else emptyList()

            val body = ReportSubDevicesBody(
                addSubDevices = addSubDevices,
                syncSubDevices = effectiveSyncList,
                isEnd = isEnd
            )

            val result = GatewayApiHelper.callReportApi(
                uri = "/v2/d/gateway/report-sub-devices",
                body = body,
                timeoutMs = REPORT_TIMEOUT_MS
            )
            val res = Gson().fromJson(result, ReportSubDevicesResponse::class.java)
            // A non-zero error returns null, the same as an exception, so callers can tell the two
            // apart only from the logs.
            if (res?.error == 0) {
                Logger.d(TAG, "reportSubDevices 成功: ${res.data}")
                res.data
            } else {
                Logger.w(TAG, "reportSubDevices 业务失败: error=${res?.error} msg=${res?.msg}")
                null
            }
        } catch (e: Exception) {
            Logger.e(TAG, "reportSubDevices 异常: ${e.message}")
            null
        }
    }

    /**
     * 查询云端子设备列表
     * GET /v2/d/gateway?onlySubDeviceIds=true
     * @return List<CloudSubDevice>?: 成功返回子设备列表，失败返回 null
     */
    suspend fun getCloudSubDevices(): List<CloudSubDevice>? {
        return try {
            // A null reply from the helper returns null before parsing; that case is kept apart
            // from a successful reply with no devices.
            val result = GatewayApiHelper.callReportApi(
                uri = "/v2/d/gateway?onlySubDeviceIds=true",
                body = null,
                method = "GET",
                timeoutMs = REPORT_TIMEOUT_MS
            ) ?: return null
            val res = Gson().fromJson(result, CloudSubDevicesResponse::class.java)
            if (res?.error == 0) {
                // A successful reply without data or subDevices becomes an empty list, so null
                // from this function always means failure.
                res.data?.subDevices ?: emptyList()
            } else {
                null
            }
        } catch (e: Exception) {
            Logger.e(TAG, "查询云端子设备失败: ${e.message}")
            null
        }
    }


    /**
     * 同步子设备状态（通过 WebSocket）
     * 
     * @param deviceId 设备 ID
     * @param websocketParams WebSocket 消息参数
     */
    suspend fun syncSubDevicesStatus(deviceId: String, websocketParams: Map<String, Any?>) {
        // No connection check is made here, unlike reportExtraWebsocketMessage; a null service
        // sends nothing and reports no error.
        ServiceManager.webSocketService?.reportDeviceMessage(
            deviceid = deviceId,
            actionType = IWebSocketService.ReportType.Update,
            params = websocketParams
        )
    }

    /**
     * 上报子设备上线/下线事件（通过 WebSocket）
     * 
     * - 上线: type=2
     * - 下线: type=3
     * 
     * @param subDevice 子设备信息（mac, deviceid, uiid）
     * @param online 是否上线
     */
    suspend fun reportZigbeeOnline(subDevice: SubDevice, online: Boolean) {
        val reportMac = MacAddressConverter.getLittleEndianReportMacAddress(subDevice.mac, subDevice.uiid)

        // Sent under the gateway's own device ID, with the sub-device's deviceid carried inside
        // the single cmds entry.
        ServiceManager.webSocketService?.reportDeviceMessage(
            deviceid = StaticDataManager.getDeviceID(),
            actionType = IWebSocketService.ReportType.SubDevice,
            params = mapOf(
                "cmds" to listOf(mapOf(
                    "type" to if (online) 2 else 3,
                    "subDevId" to reportMac,
                    "uiid" to subDevice.uiid,
                    "deviceid" to subDevice.deviceid,
                )),
            )
        )
    }

    /**
     * 上报额外的 WebSocket 消息
     * 
     * 当 UIID 有额外的上报参数配置时，在设备状态更新后上报
     * 
     * @param subDevice 目标子设备信息
     * @param updateStatus 当前设备状态
     */
    fun reportExtraWebsocketMessage(subDevice: SubDevice, updateStatus: UpdateStatus) {
        // Each call creates a new scope that is never cancelled, so the report runs after this
        // function has returned, and its ordering against other reports is not fixed.
        CoroutineScope(Dispatchers.IO).launch {
            val deviceId = subDevice.deviceid
            val uiid = subDevice.uiid

            val extraParamsConfig = UIIDExtraWsMessageConfig.getExtraParamsConfig(uiid)
            // Nothing is sent when the uiid has no config or the config yields no messages for
            // this topic.
            val extraParams = extraParamsConfig?.getExtraMessage(updateStatus.topic, updateStatus) ?: return@launch
            extraParams.forEach { extraWsMessage ->
                Logger.d("ZigbeeManager", "上报额外参数 > deviceId $deviceId, extraWsMessage: $extraWsMessage")

                // Connectivity is checked for each message; a message is dropped, not queued,
                // while the socket is disconnected.
                if (ServiceManager.webSocketService?.isConnected() == true) {
                    ServiceManager.webSocketService?.reportDeviceMessage(
                        deviceid = deviceId,
                        actionType = IWebSocketService.ReportType.Update,
                        params = extraWsMessage
                    )
                }
            }
        }
    }

    /**
     * 上报 Next Action 类子设备的 WebSocket 消息
     * 
     * 子设备控制上报后触发 NextActionFunction 处理
     * 
     * @param subDevice 目标子设备信息
     * @param websocketParams 控制指令 WebSocket 参数
     */
    fun reportNextActionWebsocketMessage(
        subDevice: SubDevice,
        websocketParams: Map<String, Any?>
    ) {
        val uiid = subDevice.uiid
        val function = UIIDCommonConfig.createProtocol(uiid)
        // Protocols that are not NextActionFunction return synchronously, without launching a
        // coroutine.
        if (function !is NextActionFunction) return

        CoroutineScope(Dispatchers.IO).launch {
            val deviceId = subDevice.deviceid
            // A null transform result means no next-action report for these params.
            val nextTimerAction = function.transformNextAction(websocketParams) ?: return@launch
            function.handleNextActionReport(deviceId, nextTimerAction)
        }
    }

    /**
     * 上报默认分屏设置到 screenList1
     * 
     * @param newDeviceIdList 要添加的设备ID列表
     * @param removeScreenList 需要从分屏中移除的设备ID列表（可选）
     */
    suspend fun reportScreenList1(
        newDeviceIdList: List<String>,
        removeScreenList: List<String> = emptyList(),
    ) {
        val screenListType = "screenList1"
        val currentScreenList = PannelsRepository.getScreenList(screenListType)
        // Only ids already in the stored list are filtered out; duplicates inside the incoming
        // list are not removed here. When every id is already present, nothing is stored or
        // reported, even if removeScreenList is non-empty.
        val newDeviceIdList = newDeviceIdList.filter { it !in currentScreenList }
        if (newDeviceIdList.isEmpty()) return

        // These calls return the updated lists used below; setScreenList and setScreenSortMap
        // afterwards store the final results.
        var newList = PannelsRepository.addIdListToScreenList(newDeviceIdList, screenListType)
        var newSortList = PannelsRepository.addIdsToScreenSortList(newDeviceIdList, screenListType)

        // The map is copied so the entries for other screen types stay unchanged; only the
        // screenList1 entry is replaced.
        val screenSortList = PannelsRepository.getScreenSortMap().toMutableMap()
        screenSortList[screenListType] = newSortList

        // Removal runs after adding, so an id in both lists ends up absent. For example, new [A,
        // B] with remove [B] leaves B out of both lists.
        if (removeScreenList.isNotEmpty()) {
            newList = newList.filter { it !in removeScreenList }
            newSortList = newSortList.filter { it !in removeScreenList }
            screenSortList[screenListType] = newSortList
            Logger.i(TAG, "移除设备后 newList=$newList newSortList=$newSortList")
        }

        // The report carries the whole sort map, including every other screen type's entry, not
        // only screenList1.
        val params = mapOf(
            "screenList1" to newList,
            "screenSortList" to screenSortList
        )

        // Local state is saved before the WebSocket report, so with a null service the repository
        // changes but nothing is reported.
        PannelsRepository.setScreenList(screenListType, newList)
        PannelsRepository.setScreenSortMap(screenSortList)
        Logger.i(TAG, "新增设备后 修改 screenList 成功：$newList")

        ServiceManager.webSocketService?.reportDeviceMessage(
            deviceid = StaticDataManager.getDeviceID(),
            actionType = IWebSocketService.ReportType.Update,
            params = params
        )
        Logger.i(TAG, "上报默认添加到设备分屏 1 $params")
    }
}
