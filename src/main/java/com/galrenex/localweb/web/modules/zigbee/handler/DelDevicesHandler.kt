/*
 * Handles a websocket request that deletes Zigbee devices listed by serial number. The request
 * data is converted into a delete request, and a failed conversion becomes a WsRequestException
 * holding a 10002 result with the exception message and actionRsp. Each serial number is then
 * passed to deleteDeviceByMac, and the handler returns ok() once every deletion has finished.
 */
package com.galrenex.localweb.web.modules.zigbee.handler

import com.galrenex.common.log.Logger
import com.galrenex.common.service_manager.IZigbeeService
import com.galrenex.localweb.web.BaseWsMessageHandler
import com.galrenex.localweb.web.WsHandleResult
import com.galrenex.localweb.web.WsMessageContext
import com.galrenex.localweb.web.modules.zigbee.ZigbeeActions
import com.galrenex.localweb.web.modules.zigbee.protocol.toDelDevicesRequest
import com.galrenex.localweb.web.util.RequestParamException
import com.galrenex.localweb.web.util.dataObject
import com.galrenex.localweb.web.util.WsRequestException

import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class DelDevicesHandler(
    private val zigbeeService: IZigbeeService
) : BaseWsMessageHandler(ZigbeeActions.DEL_DEVICES) {

    override suspend fun doHandle(context: WsMessageContext): WsHandleResult {
        val request = try {
            // A null data object falls through to the elvis throw, so the catch below handles
            // missing data and any RequestParamException from the conversion alike.
            context.dataObject()?.toDelDevicesRequest()
                ?: throw RequestParamException("\u7f3a\u5c11\u8bf7\u6c42\u6570\u636e")
        } catch (e: RequestParamException) {
            throw WsRequestException(
                WsHandleResult(
                    10002,
                    buildJsonObject {
                        put("message", e.message)
                    },
                    actionRsp
                )
            )
        }

        Logger.d("ZigbeeModule", "delete serialNumbers=${request.serialNumbers}")
        // Delete all devices concurrently; a device is reported as left only when deletion succeeded
        coroutineScope {
            // An empty list starts no children and still returns ok(); if any call throws,
            // coroutineScope cancels the remaining children and rethrows.
            request.serialNumbers.map { serialNumber ->
                async {
                    val response = zigbeeService.deleteDeviceByMac(serialNumber)
                    // A null response or null error is not equal to 0, so deviceLeft is skipped
                    // and the caller still receives ok().
                    if (response?.error?.toInt() == 0) {
                        zigbeeService.deviceLeft(serialNumber)
                    }
                    // Makes each async yield Unit whichever branch the if takes.
                    Unit
                }
            }.awaitAll()
        }
        return ok()
    }
}
