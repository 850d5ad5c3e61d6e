/*
 * Dispatches one incoming websocket control message and builds its JSON reply string, or returns
 * null when no reply is sent. Messages whose deviceid equals this device's own ID go to
 * UpdateHandler.handleParams. Any other ID is looked up as a sub-device in DeviceRepository, and
 * its params are tested against a fixed chain of keys. Most matches return at once, so the order
 * decides which handler wins when several keys are present. Timers, uiActive, RSSI settings,
 * version query, binding and read requests are checked before forbid-status, calibration, BLE
 * interception and the final generic write.
 */
package com.galrenex.websocket.handler

import android.content.Context

import com.galrenex.common.log.Logger
import com.galrenex.common.manager.binding_relation.BindingRelationManager
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.manager.device.DeviceUIActiveManager
import com.galrenex.common.manager.device.SubDeviceRssiReportManager
import com.galrenex.common.model.ControlSource
import com.galrenex.common.protocol.functions.ActiveFunction
import com.galrenex.common.repository.DeviceRepository
import com.galrenex.common.repository.ble_remote.BleRemoteMessageProcessor
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.common.setting_config.UIIDCommonConfig
import com.galrenex.common.static_message.StaticDataManager
import com.galrenex.common.utils.JsonUtils.toMap
import com.galrenex.common.utils.OperatorUtil
import com.galrenex.websocket.async_resp.AsyncResponseManager
import com.galrenex.websocket.config.forbid_status_process.UIIDForbidStatusKeysConfig

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.json.JSONObject

/**
 * 12. 处理普通消息请求
 */
internal suspend fun handleMessageBody(message: JSONObject, context: Context): String? {
    // 12. Handle Other Messages
    val deviceId = message.get("deviceid")
    // deviceId comes from get, so it is untyped here and is compared against the stored own ID.
    if (deviceId == StaticDataManager.getDeviceID()) {
        // 设备自身的消息处理
        val params = message.getJSONObject("params")
        // A non-null result is a ready failure reply; null means every param was accepted.
        val paramsFailedResult = UpdateHandler.handleParams(context, params, message)
        if (paramsFailedResult != null) {
            return paramsFailedResult
        } else {
            return UpdateHandler.createSuccessResponse(message)
        }
    } else {
        // 处理子设备消息
        val device = DeviceRepository.getInstance(context).getDeviceById(deviceId as String)
        // 查询数据库也未找到对应设备
        if (device == null) {
            // An unknown sub-device gets no reply at all, not an error reply.
            return null
        }

        val params = message.getJSONObject("params")
        // 4. 处理定时任务
        if (params.has("timers")) {
            val timers = params.getJSONArray("timers")
            // Timers short-circuit the chain, so any other keys in the same params are not
            // processed.
            return UpdateHandler.handleTimers(context, timers, message)
        }

        // 5.新设备UI展示状态处理
        if (params.has("uiActive") && UIIDCommonConfig.createProtocol(device.uiId) is ActiveFunction) {
            DeviceUIActiveManager.handleUIActiveParams(context, device, params)
            return null
        }

        // 6.处理子设备信号强度上报配置
        if (params.has("subDevRssiSetting")) {
            val rssiSetting = params.getJSONObject("subDevRssiSetting")
            // Missing fields default to active 60 and duration 5.
            val active = rssiSetting.optInt("active", 60)
            val duration = rssiSetting.optInt("duration", 5)
            Logger.d("UpdateHandler", "收到subDevRssiSetting - deviceId: $deviceId, active: $active, duration: $duration")
            SubDeviceRssiReportManager.startReportDuration(deviceId, active, duration)
            return null
        }

        // 检查querySubDeviceVersion
        if (params.has("cmd") && params.getString("cmd") == "querySubDeviceVersion") {
            // With no zigbeeService the result map is empty, so the reply is just the error
            // template.
            val resultMap = ServiceManager.zigbeeService?.handleSubDeviceCheck(deviceId) ?: emptyMap()
            // 使用 Gson 将原始 JSON 字符串转换为 Map
            val errorResponseMap: Map<String, Any?> = UpdateHandler.gson.fromJson(
                UpdateHandler.createErrorResponse(message),
                Map::class.java
            ) as Map<String, Any?>
            // 将 errorResponse 与 resultMap 合并
            val mergedMap = errorResponseMap + resultMap

            return UpdateHandler.gson.toJson(mergedMap)
        }

        // 7.处理子设备绑定关系
        if (params.has("bindingRelation")) {
            val bindingRelation = params.getString("bindingRelation")
            // A false result yields an error reply with the helper's default code.
            if (BindingRelationManager.handleBindingRelation(bindingRelation)) {
                return UpdateHandler.createSuccessResponse(message)
            } else {
                return UpdateHandler.createErrorResponse(message)
            }
        }
        // 8.处理子设备解除绑定关系
        if (params.has("unBindRelation")) {
            val unBindRelation = params.getString("unBindRelation")
            if (BindingRelationManager.handleUnBindRelation(unBindRelation)) {
                return UpdateHandler.createSuccessResponse(message)
            } else {
                return UpdateHandler.createErrorResponse(message)
            }
        }
        // 9.处理获取gateWayBindRelation
        if (params.has("getGateWayBindRelation")) {
            val gatewayBindRelations = BindingRelationManager.getGatewayBindRelations(device.deviceId)
            return UpdateHandler.createConfigSuccessResponse(
                message,
                mapOf("gatewayBindRelations" to gatewayBindRelations)
            )
        }

        // 10.处理请求报文，向设备发起读取请求
        if (UpdateHandler.isRequestMessage(device,params.toMap())) {
            Logger.d("UpdateHandler", "handleMessage: 发起读取请求")
            val  moudleSerial =OperatorUtil.sendRequestToDevice(context, device.deviceId, params.toMap(),message.toMap() as Map<String, Any>)
            return  UpdateHandler.gson.toJson(moudleSerial)
        }

        // 11. 处理禁止状态处理的请求，仅更新状态属性
        if (UIIDForbidStatusKeysConfig.isForbidStatusProcessRequirest(device, params.toMap())) {
                // Only the stored status properties change here; nothing is sent to the device.
                DeviceStatusManager.updateStatusProperties(
                    deviceId = device.deviceId,
                    properties = params.toMap()
                )
            return UpdateHandler.createSuccessResponse(message)
        }

        // 12. 处理 校准 消息
        if (params.has("calibration")) {
            val changeDeviceStatusNoDbRet = OperatorUtil.changeDeviceStatus(
                context,
                device.deviceId,
                params.toMap() as Map<String, Any>,
                ControlSource.WebSocket
            )
            if (changeDeviceStatusNoDbRet == 0) {
                // The calibration task runs on its own IO scope, so the success reply returns
                // before it finishes.
                CoroutineScope(Dispatchers.IO).launch {
                    calibrationTask(device, params)
                }
                return UpdateHandler.createSuccessResponse(message)
            } else {
                return UpdateHandler.createErrorResponse(message,400)
            }
        }

        // 13. 处理被 BLE 遥控消息处理器拦截的控制命令
        if (BleRemoteMessageProcessor.shouldInterceptMessage(message)) { // 被拦截的控制命令。
            Logger.d("UpdateHandler", "设备状态已更新，忽略轻智能场景下发控制")
            return UpdateHandler.createErrorResponse(message,207)
        }

        // 14. 处理 正常消息。 --其它正常发送写命令到硬件设备
        if (params.has("startStudy")) {
            val sequenceNumber = message.getString("sequence")
            AsyncResponseManager.registerPendingRequest(
                deviceId = deviceId,
                requestProtocol = "startStudy",
                sequence = sequenceNumber
            )
        }

        // A return value of 0 means the write was accepted, as in the calibration branch.
        val changeDeviceStatusNoDbRet = OperatorUtil.changeDeviceStatus(
            context,
            device.deviceId,
            params.toMap() as Map<String, Any>,
            ControlSource.WebSocket
        )
        // 获取设备当前的通信方式
        val communicationMode = OperatorUtil.getDeviceCommunicationMode(device)

        // 下发成功
        if (changeDeviceStatusNoDbRet == 0) {
            return UpdateHandler.createSuccessResponse(message)
        } else {
            // Failed writes return 420 for Matter devices and 400 for every other communication
            // mode.
            if (communicationMode == UIIDCommonConfig.CommunicationMode.Matter){
                return UpdateHandler.createErrorResponse(message,420)
            }
            return UpdateHandler.createErrorResponse(message,400)
        }
    }
}
