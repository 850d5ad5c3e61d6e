/*
 * Passes the serial numbers in syncSerialNumberList to syncToHAService and turns its boolean
 * result into ok or fail(500).
 */
package com.galrenex.localweb.web.modules.ha.handler

import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.localweb.web.BaseWsMessageHandler
import com.galrenex.localweb.web.WsHandleResult
import com.galrenex.localweb.web.WsMessageContext
import com.galrenex.localweb.web.modules.ha.HAActions
import com.galrenex.localweb.web.util.dataObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonPrimitive

/**
 * 处理 HA.syncDevicesToHA（按 syncSerialNumberList 同步子设备到 HA，由 SyncToHAService 处理）。
 */
class SyncDevicesToHAHandler : BaseWsMessageHandler(HAActions.SYNC_DEVICES_TO_HA) {
    override suspend fun doHandle(context: WsMessageContext): WsHandleResult {
        val dataObj = context.dataObject() ?: return fail(10002)
        // A missing key fails with 10002. A value that is not an array, or an element that is not
        // a primitive, throws instead. An empty array passes an empty list on.
        val serialNumbers = dataObj["syncSerialNumberList"]?.jsonArray
            ?.map { it.jsonPrimitive.content }
            ?: return fail(10002)
        val service = ServiceManager.syncToHAService ?: return fail(50011)
        return if (service.handleSyncHADevice(serialNumbers)) ok() else fail(500)
    }
}
