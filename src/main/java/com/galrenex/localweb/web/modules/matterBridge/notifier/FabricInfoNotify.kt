/*
 * Sends the list of Matter fabrics to WebSocket clients. The list overload maps each FabricEntity
 * to its compressed fabric ID, a vendor name looked up from its vendorId through the UI delegate,
 * and its label. It then encodes that map as a JsonObject for WsSessionManager. The no-argument
 * overload loads the fabrics from FabricManager and delegates to the list overload. Exceptions in
 * either overload are logged, not rethrown.
 */
package com.galrenex.localweb.web.modules.matterBridge.notifier

import com.galrenex.common.db.entity.FabricEntity
import com.galrenex.common.log.Logger
import com.galrenex.common.manager.fabric.FabricManager
import com.galrenex.common.ui_delegate.CommonUIDelegateManager
import com.galrenex.localweb.LocalWebModule
import com.galrenex.localweb.web.WsSessionManager
import com.galrenex.localweb.web.modules.matterBridge.MatterBridgeActions
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.encodeToJsonElement
import kotlinx.serialization.json.jsonObject

private const val TAG = "MatterBridgeModule.fabricInfoNotify"

suspend fun fabricInfoNotify(
    fabricList: List<FabricEntity>,
    sessionId: String? = null
) {
    try {
        Logger.d(TAG, "上报 Fabric 信息: $fabricList")

        // An empty fabricList still produces a notification with an empty fabricList array;
        // vendorName is null whenever getDelegate returns null, because the safe call
        // short-circuits.
        val notifyParams = mapOf(
            "fabricList" to fabricList.map { fabric ->
                mapOf(
                    "fabricId" to fabric.compressedFabricId,
                    "vendorName" to CommonUIDelegateManager.getDelegate()?.getFabricName(fabric.vendorId),
                    "label" to fabric.label
                )
            }
        )

        WsSessionManager.notify(
            MatterBridgeActions.FABRIC_INFO_NOTIFY,
            Json.encodeToJsonElement(notifyParams).jsonObject,
            true,
            sessionId
        )
    } catch (e: Exception) {
        Logger.e(TAG, "$TAG Fail: $e")
    }
}

suspend fun fabricInfoNotify(
    sessionId: String? = null
) {
    try {
        // Which fabrics are reported is decided entirely by getShowableFabrics; this overload
        // passes its result through unfiltered.
        val showableFabrics =
            FabricManager.getInstance(LocalWebModule.requireContext()).getShowableFabrics()
        fabricInfoNotify(showableFabrics, sessionId)
    } catch (e: Exception) {
        Logger.e(TAG, "$TAG Fail: $e")
    }
}
