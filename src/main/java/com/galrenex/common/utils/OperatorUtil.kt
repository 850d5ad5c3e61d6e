/*
 * Sends a status change or a request to one device over whichever channel currently suits it. Both
 * public senders load the DeviceEntity by id and ask getDeviceCommunicationMode for a single mode.
 * They then hand the payload to the matching service held by ServiceManager. LAN failures fall
 * through to the shared WebSocket step at the end, while the other channels return their own
 * outcome directly. changeDeviceStatus reports an Int code where 0 means success, and
 * sendRequestToDevice reports a map that carries an "error" key on failure. relationalExecParams
 * separately copies a payload's execParams into DeviceStatusManager.
 */
package com.galrenex.common.utils

import android.content.Context
import android.util.Log
import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.log.Logger
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.manager.hardware.HardwareOperatorManager
import com.galrenex.common.model.ControlSource
import com.galrenex.common.protocol.functions.ControlPermissionFunction
import com.galrenex.common.repository.DeviceRepository
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.common.setting_config.UIIDCommonConfig
import com.galrenex.common.static_message.StaticDataManager

object OperatorUtil {

    const val TAG = "OperatorUtil"

    // 错误码定义
    const val MISS_THIS_DEVICE = 1000      // 缺少此设备
    const val MISS_EWELINKLAN_SERVICE = 1001  // 缺少 eWeLinkLanService
    const val MISS_LAN_API = 1002          // 缺少 LanApi
    const val MISS_WEBSOCKET_SERVICE = 1003 // 缺少 webSocketService
    const val DEVICE_IS_OFFLINE = 1004     // 设备离线
    const val ZIGBEE_CTL_ERROR = 1005      // zigbee 控制错误
    const val MISS_HUE_SERVICE = 1006      // 缺少 hueService
    const val MISS_MATTER_HUB_SERVICE = 1007 // 缺少 matterHubService
    const val MISS_GROUP_SERVICE = 1008     // 缺少 groupService
    const val ARGUMENT_EXCEPTION = 4011    // 参数异常
    
    /**
     * 控制设备（一步到位，自动判断通信方式）
     * @param context Context
     * @param deviceid 设备 ID
     * @param newStatus 新状态
     * @param controlSource 控制源（默认 UI）
     * @param extra 附加参数（硬件控制使用）
     * @return errorCode: 0=成功, 其他=失败
     */
    suspend fun changeDeviceStatus(
        context: Context,
        deviceid: String,
        newStatus: Map<String, Any?>,
        controlSource: ControlSource = ControlSource.UI,
        extra: Map<String, Any>? = null
    ): Int {
        // 1. 获取设备信息
        val device = DeviceRepository.getInstance(context)
            .getDeviceById(deviceid) ?: return MISS_THIS_DEVICE

        // 2. 控制拦截（如果协议支持）
        val protocol = UIIDCommonConfig.createProtocol(device.uiId)
        // The permission check runs before any routing, so a rejected change never reaches a
        // service. A non-null code from the protocol is returned unchanged to the caller.
        if (protocol is ControlPermissionFunction) {
            val onlineStatus = DeviceStatusManager.getOnlineStatusByDeviceId(deviceid)
            val errorCode = protocol.checkControlPermission(onlineStatus, deviceid, newStatus as Map<String, Any>)
            if (errorCode != null) {
                Logger.d(TAG, "控制请求被拦截: deviceId=$deviceid, errorCode=$errorCode")
                return errorCode
            }
        }
        
        // 3. 根据通信方式分发
        when (getDeviceCommunicationMode(device)) {
            // This branch never returns on failure. A missing LAN service, or a nonzero code such
            // as 1002, leaves the when block and reaches the WebSocket step below, so the change
            // is retried over the server connection.
            UIIDCommonConfig.CommunicationMode.EWeLinkLan -> {
                val eWeLinkLanService = ServiceManager.eWeLinkLanService
                if (eWeLinkLanService == null) {
                    Log.d(TAG, "miss eWeLinkLanService")
                } else {
                    val lanErrorCode = eWeLinkLanService.requestDeviceStatusChange(deviceid, newStatus as Map<String, String>)
                    if (lanErrorCode == 0) {
                        return 0  // LAN 成功
                    }
                    // LAN 失败，降级到 WebSocket
                }
            }
            // A null zigbeeService makes result null, which yields ZIGBEE_CTL_ERROR. A result
            // whose error is null also yields 1005. Otherwise the service's error value is
            // converted to Int and returned, so there is no WebSocket fallback here.
            UIIDCommonConfig.CommunicationMode.Zigbee -> {
                    val result =
                        ServiceManager.zigbeeService?.requestDeviceStatusChange(
                            deviceid,
                            newStatus,
                            controlSource
                        )
                    Logger.d(TAG,"发起 mqtt 控制结果: $result")
                    return result?.error?.toInt() ?: ZIGBEE_CTL_ERROR
            }
            UIIDCommonConfig.CommunicationMode.HUE -> {
                val hueService = ServiceManager.hueService
                    ?: run {
                        Log.d(TAG, "miss hueService")
                        return MISS_HUE_SERVICE
                    }
                // The Hue service's code is returned as is, and a failure here does not fall back
                // to WebSocket.
                return hueService.requestHueStatusChange(deviceid, newStatus)
            }
            UIIDCommonConfig.CommunicationMode.Matter -> {
                val matterHubService = ServiceManager.matterHubService
                    ?: run {
                        Log.d(TAG, "miss matterHubService")
                        return MISS_MATTER_HUB_SERVICE
                    }
                return matterHubService.requestMatterStatusChange(context, deviceid, newStatus as Map<String, Any>)
            }
            UIIDCommonConfig.CommunicationMode.GROUP -> {
                val groupService = ServiceManager.groupService
                    ?: run {
                        Log.d(TAG, "miss groupService")
                        return MISS_GROUP_SERVICE
                    }
                return groupService.requestGroupStatusChange(deviceid, newStatus)
            }
            // The device id is not passed here. This mode is only chosen when the device id equals
            // this machine's own id, so the hardware manager acts on the local unit.
            UIIDCommonConfig.CommunicationMode.Hardware -> {
                return HardwareOperatorManager.requestDeviceStatusChange(newStatus as Map<String, Any>, controlSource, extra)
            }
            // The empty branch deliberately exits the when block so that control reaches the
            // WebSocket step below.
            UIIDCommonConfig.CommunicationMode.WebSocket -> {
                // 继续执行下面的 WebSocket 逻辑
            }
            else -> {
                // A null mode ends here and is reported as offline. getDeviceCommunicationMode
                // returns null when no mode for the uiId passed its availability check.
                Log.d(TAG, "device is offline")
                return DEVICE_IS_OFFLINE
            }
        }
        
        // 4. 使用 WebSocket（LAN 失败后或设备仅支持 WebSocket）
        val webSocketService = ServiceManager.webSocketService
            ?: run {
                Log.d(TAG, "miss webSocketService")
                return MISS_WEBSOCKET_SERVICE
            }
        
        // This is the last channel tried, so its code is returned without further fallback.
        return webSocketService.requestRelationalDeviceStatusChange(deviceid, newStatus as Map<String, String>)
    }
    
    /**
     * 发送请求（一步到位，自动判断通信方式）
     * @param context Context
     * @param deviceid 设备 ID
     * @param newStatus 新状态
     * @param serverMessage 服务器消息（Zigbee、Matter 使用）
     * @return 响应 Map，失败时包含 error 错误码
     */
    suspend fun sendRequestToDevice(
        context: Context,
        deviceid: String,
        newStatus: Map<String, Any?>,
        serverMessage: Map<String, Any>? = null
    ): Map<String, Any?> {
        // 1. 获取设备信息
        val device = DeviceRepository.getInstance(context)
            .getDeviceById(deviceid) ?: return mapOf("error" to MISS_THIS_DEVICE)
        
        // 2. 根据通信方式分发
        when (getDeviceCommunicationMode(device)) {
            // A missing LAN service or a null response both fall through to the WebSocket step,
            // mirroring changeDeviceStatus.
            UIIDCommonConfig.CommunicationMode.EWeLinkLan -> {
                val eWeLinkLanService = ServiceManager.eWeLinkLanService
                if (eWeLinkLanService != null) {
                    val lanResponse = eWeLinkLanService.sendLanRequest(deviceid, newStatus as Map<String, String>)
                    if (lanResponse != null) {
                        return lanResponse
                    }
                }
                // LAN 失败，降级到 WebSocket
            }
            // A missing service and a null response both produce ZIGBEE_CTL_ERROR and log the same
            // text, so the log alone cannot tell the two apart.
            UIIDCommonConfig.CommunicationMode.Zigbee -> {
                    val zigbeeService = ServiceManager.zigbeeService
                        ?: run {
                            Log.d(TAG, "miss zigbeeService")
                            return mapOf("error" to ZIGBEE_CTL_ERROR,)
                        }
                    val zigbeeResponse = zigbeeService.sendZigbeeRequest(deviceid, newStatus as Map<String, String>, serverMessage)
                    return zigbeeResponse ?: run {
                        Log.d(TAG, "miss zigbeeService")
                        mapOf("error" to ZIGBEE_CTL_ERROR)
                    }
            }
            // A null response reuses MISS_MATTER_HUB_SERVICE, so callers see the same code whether
            // the hub is absent or returned nothing.
            UIIDCommonConfig.CommunicationMode.Matter -> {
                val matterHubService = ServiceManager.matterHubService
                    ?: run {
                        Log.d(TAG, "miss matterHubService")
                        return mapOf("error" to MISS_MATTER_HUB_SERVICE)
                    }
                val matterResponse = matterHubService.sendMatterRequest(context, deviceid, newStatus as Map<String, Any>, serverMessage)
                return matterResponse ?: run {
                    Log.d(TAG, "miss matterHubService")
                    mapOf("error" to MISS_MATTER_HUB_SERVICE)
                }
            }
            UIIDCommonConfig.CommunicationMode.WebSocket -> {
                // 继续执行下面的 WebSocket 逻辑
            }
            else -> {
                // This method has no HUE, GROUP or Hardware branch. Devices resolved to those
                // modes land here and get DEVICE_IS_OFFLINE together with the null-mode case.
                Log.d(TAG, "device is offline")
                return mapOf("error" to DEVICE_IS_OFFLINE)
            }
        }
        
        // 3. 使用 WebSocket（LAN 失败后或设备仅支持 WebSocket）
        val webSocketService = ServiceManager.webSocketService
            ?: run {
                Log.d(TAG, "miss webSocketService")
                return mapOf("error" to MISS_WEBSOCKET_SERVICE)
            }
        
        val wsResponse = webSocketService.sendRelationalRequest(deviceid, newStatus as Map<String, String>)
        // A null WebSocket response is reported with the same code as a missing service.
        return wsResponse ?: run {
            Log.d(TAG, "miss webSocketService")
            mapOf("error" to MISS_WEBSOCKET_SERVICE)
        }
    }
    
    /**
     * 获取设备通信方式
     */
    fun getDeviceCommunicationMode(device: DeviceEntity): UIIDCommonConfig.CommunicationMode? {
        // 自定义分组
        if (device.type == "group") {
            // Custom groups are detected by type before the uiId modes are consulted, so a group
            // always routes to the group service whatever its uiId lists.
            return UIIDCommonConfig.CommunicationMode.GROUP
        }
        // The order of the list returned for the uiId is the priority order, and the first mode
        // whose check passes wins. For example, with [EWeLinkLan, WebSocket] and the LAN path
        // offline, WebSocket is chosen if isDeviceOnline is true; otherwise the result is null.
        return UIIDCommonConfig.getCommunicationModes(device.uiId).firstOrNull {
            when (it) {
                // When denyFeatures is null, the comparison evaluates null == false, which is
                // false. A device with no denyFeatures list therefore never takes the LAN route.
                UIIDCommonConfig.CommunicationMode.EWeLinkLan -> {
                    // 局域网在线，且 denyFeatures 存在并不含 localCtl
                    DeviceStatusManager.isLanDeviceOnline(device.deviceId) && 
                    device.denyFeatures?.contains("localCtl") == false
                }

                UIIDCommonConfig.CommunicationMode.Zigbee -> {
                    // Zigbee is chosen purely by parentage: the sub-device's parent must be this
                    // machine. No online status is checked for this mode.
                    device.parentid == StaticDataManager.getDeviceID()
                }

                UIIDCommonConfig.CommunicationMode.Matter -> {
                    // Matter availability reuses the LAN online flag rather than the general
                    // online flag.
                    DeviceStatusManager.isLanDeviceOnline(device.deviceId)
                }

                UIIDCommonConfig.CommunicationMode.Hardware -> {
                    // 设备 ID 与本机一致时使用硬件控制
                    device.deviceId == StaticDataManager.getDeviceID()
                }

                else -> {
                    // Every other mode, including WebSocket and HUE, is accepted only when the
                    // device is reported online.
                    DeviceStatusManager.isDeviceOnline(device.deviceId)
                }
            }
        }
    }
    
    /**
     * 同步设备状态到本地
     */
    fun relationalExecParams(deviceId: String, newStatus: Map<*, *>) {
        try {
            // If execParams is absent or not a map, the cast throws and the catch below logs it,
            // leaving stored status untouched. A null result from safeCastToMapStringAny skips the
            // update silently.
            val execParams = MapUtils.safeCastToMapStringAny(newStatus["execParams"] as Map<*,*>)
            execParams?.let {
                DeviceStatusManager.updateStatusProperties(deviceId, it)
            }
        } catch (e: Exception) {
            Log.e(TAG, "同步设备状态失败 ${e.message}")
        }
    }
}
