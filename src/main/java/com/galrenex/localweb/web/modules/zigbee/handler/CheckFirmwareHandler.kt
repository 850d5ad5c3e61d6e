/*
 * Looks up a Zigbee sub-device by the request's serial number and runs a check on its device id.
 * It returns the check's map as a JSON object of string values. Bad or missing request data raises
 * a WsRequestException with code 10002, as in the switch handler. An unknown device returns
 * fail(20000).
 */
package com.galrenex.localweb.web.modules.zigbee.handler

import com.galrenex.common.log.Logger
import com.galrenex.common.service_manager.IZigbeeService
import com.galrenex.localweb.web.BaseWsMessageHandler
import com.galrenex.localweb.web.WsHandleResult
import com.galrenex.localweb.web.WsMessageContext
import com.galrenex.localweb.web.modules.zigbee.ZigbeeActions
import com.galrenex.localweb.web.modules.zigbee.protocol.toCheckFirmwareRequest
import com.galrenex.localweb.web.util.RequestParamException
import com.galrenex.localweb.web.util.WsRequestException
import com.galrenex.localweb.web.util.dataObject

import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class CheckFirmwareHandler(
    private val zigbeeService: IZigbeeService
) : BaseWsMessageHandler(ZigbeeActions.CHECK_FIRMWARE) {

    override suspend fun doHandle(context: WsMessageContext): WsHandleResult {
        val req = try {
            context.dataObject()?.toCheckFirmwareRequest() ?: throw ( RequestParamException("缺少请求数据"))
        } catch (e: RequestParamException) {
            throw WsRequestException(
                WsHandleResult(
                    10002,
                    buildJsonObject { put("message", e.message) },
                    actionRsp
                )
            )
        }
        Logger.d("ZigbeeModule", "checkFirmware serialNumber=${req.serialNumber}")
        // The serial number is used as the MAC lookup key.
        val subDevice = zigbeeService.getZigbeeDeviceByDeviceMac(req.serialNumber)
            ?: return fail(20000)

        val checkResult = zigbeeService.handleSubDeviceCheck(subDevice.deviceid)
        Logger.d("ZigbeeModule", "check result for ${subDevice.deviceid}: $checkResult")

        val params = buildJsonObject {
            // A null check result still returns ok, with an empty params object.
            checkResult?.forEach { (k, v) ->
                @Suppress("UNCHECKED_CAST")
                val key = k as String
                // Each value becomes a JSON string whatever its type, so a numeric 3 is sent as
                // "3".
                put(key, JsonPrimitive(v.toString()))
            }
        }
        return ok(params)
    }
}
