/*
 * Handles the set-relay action by passing the request's data object, as a map, to
 * OperatorUtil.changeDeviceStatus for this device's ID, after logging it.
 */
package com.galrenex.localweb.web.modules.sys.handler

import com.galrenex.common.log.Logger
import com.galrenex.common.static_message.StaticDataManager
import com.galrenex.common.utils.OperatorUtil
import com.galrenex.localweb.LocalWebModule
import com.galrenex.localweb.web.BaseWsMessageHandler
import com.galrenex.localweb.web.WsHandleResult
import com.galrenex.localweb.web.WsMessageContext
import com.galrenex.localweb.web.modules.sys.SysActions
import com.galrenex.localweb.web.util.RequestParamException
import com.galrenex.localweb.web.util.WsRequestException
import com.galrenex.localweb.web.util.dataObject
import com.galrenex.localweb.web.util.toAnyMap
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class SetRelayHandler : BaseWsMessageHandler(SysActions.SET_RELAY) {

    override suspend fun doHandle(context: WsMessageContext): WsHandleResult {

        val action = actionRsp

        val map =
            try {
                // A missing data object becomes a WsRequestException with code 10002, as does any
                // RequestParamException from toAnyMap.
                context.dataObject()?.toAnyMap()
                    ?: throw RequestParamException("缺少请求数据")
            } catch (e: RequestParamException) {
                throw WsRequestException(
                    WsHandleResult(10002, buildJsonObject { put("message", e.message) }, action)
                )
            }

        // Both the context and the device ID come from app-wide singletons, not from the request.
        val appContext = LocalWebModule.requireContext()
        val deviceId = StaticDataManager.getDeviceID()

        Logger.d("SysModule", "SetRelay: $map")

        // Null values are dropped so the map passed on has only non-null values: {relay1=1,
        // relay2=null} becomes {relay1=1}.
        OperatorUtil.changeDeviceStatus(appContext, deviceId,
            map.mapNotNull { (k, v) -> v?.let { k to it } }.toMap())

        return ok()
    }
}
