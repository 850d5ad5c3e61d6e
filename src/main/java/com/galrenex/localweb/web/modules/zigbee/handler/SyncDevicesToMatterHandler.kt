/*
 * Handles a request that lists serial numbers to sync to Matter and serial numbers to remove from
 * it, and passes them to the Matter bridge service. The gateway's own device ID is taken out of
 * both lists and handled by a separate call, which runs at the same time as the batch call for the
 * other sub-devices. Failures from the batch callback and from the gateway call are merged into
 * one list, and buildSyncDevicesToMatterResult turns that list into the response. Any exception,
 * such as a missing bridge service or a timeout, is logged and rethrown as an
 * IllegalStateException.
 */
package com.galrenex.localweb.web.modules.zigbee.handler

import android.util.Log
import com.galrenex.common.log.Logger
import com.galrenex.common.model.ISubDevicesMatterSyncResultCallback
import com.galrenex.common.model.SubDeviceMatterSyncPayload
import com.galrenex.common.service_manager.ServiceHub
import com.galrenex.common.static_message.StaticDataManager
import com.galrenex.common.utils.CoroutineScopeUtils
import com.galrenex.localweb.LocalWebModule
import com.galrenex.localweb.web.WsHandleResult
import com.galrenex.localweb.web.WsMessageContext
import com.galrenex.localweb.web.WsMessageHandler
import com.galrenex.localweb.web.modules.zigbee.ZigbeeActions
import com.galrenex.localweb.web.util.dataObject
import kotlin.coroutines.resume
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.encodeToJsonElement
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * An empty list gives error 0 with no data; otherwise the result is error 500 with the list under
 * failedIds, so ["A1"] becomes {"failedIds":["A1"]}.
 */
internal fun buildSyncDevicesToMatterResult(failedSerialNumbers: List<String>): WsHandleResult {
    return if (failedSerialNumbers.isNotEmpty()) {
        WsHandleResult(
            error = 500,
            data = Json.encodeToJsonElement(mapOf("failedIds" to failedSerialNumbers)).jsonObject,
            action = ZigbeeActions.SYNC_DEVICES_TO_MATTER_RSP,
        )
    } else {
        WsHandleResult(
            error = 0,
            action = ZigbeeActions.SYNC_DEVICES_TO_MATTER_RSP,
        )
    }
}

object  SyncDevicesToMatterHandler : WsMessageHandler {

    private const val TAG = "ZigbeeModule.SyncDevicesToMatterHandler"
    override val action = ZigbeeActions.SYNC_DEVICES_TO_MATTER

    override suspend fun handle(context: WsMessageContext): WsHandleResult = try {
        val payload = context.dataObject()

        // A missing key or a missing payload gives an empty list; an element that is not a JSON
        // primitive makes jsonPrimitive throw, and the outer catch handles that.
        val matter = payload?.get("syncSerialNumberList")
            ?.jsonArray
            ?.map { it.jsonPrimitive.content }
            ?: emptyList()
        val nonMatter = payload?.get("unsyncSerialNumberList")
            ?.jsonArray
            ?.map { it.jsonPrimitive.content }
            ?: emptyList()

        val context = LocalWebModule.requireContext()
        val serviceHub = ServiceHub.getInstance(context)
        val matterBridgeService = serviceHub.getMatterBridgeService()
            ?: error("找不到 MatterBridgeService")

        val selfDeviceId = StaticDataManager.getDeviceID()
        // The gateway itself is synced separately from its sub-devices
        val selfIsMatter = when (selfDeviceId) {
            in matter -> true
            in nonMatter -> false
            else -> null
        }
        val otherMatter = matter.filterNot { it == selfDeviceId }
        val otherNonMatter = nonMatter.filterNot { it == selfDeviceId }

        val subDeviceList = SubDeviceMatterSyncPayload(
            otherMatter,
            otherNonMatter
        )

        coroutineScope {
            val selfDeferred = selfIsMatter?.let { isSync ->
                async {
                    // runCatching keeps an exception from the gateway call inside the async
                    // result, so it does not cancel the batch call and is reported as a failed ID.
                    runCatching {
                        CoroutineScopeUtils.launchWithAwaitResult(this) { callback ->
                            matterBridgeService.handleDeviceMatterSync(
                                selfDeviceId,
                                isSync,
                                callback
                            )
                        }
                    }
                }
            }

            val (_, failedSnList) = if (otherMatter.isNotEmpty() || otherNonMatter.isNotEmpty()) {
                // If the callback has not arrived within 60 seconds, withTimeout throws, and the
                // outer catch turns this into an error rather than a partial result.
                withTimeout(60000L) {
                    suspendCancellableCoroutine<Pair<List<String>, List<String>>> { cont ->
                        matterBridgeService.syncZigbeeDevicesToMatterBySerialNumbers(
                            subDeviceList,
                            object : ISubDevicesMatterSyncResultCallback.Stub() {
                                override fun onResult(
                                    successSerialNumbers: List<String>,
                                    failedSerialNumbers: List<String>
                                ) {
                                    // The success list is dropped at the destructuring above, so
                                    // only failures reach the response.
                                    cont.resume(successSerialNumbers to failedSerialNumbers)
                                }
                            }
                        )
                    }
                }
            } else {
                emptyList<String>() to emptyList<String>()
            }

            // For example, failedSnList ["A"] plus a failed gateway call gives ["A",
            // selfDeviceId], while a successful or skipped gateway call adds nothing.
            val allFailedSnList = failedSnList + selfDeferred?.await()
                ?.exceptionOrNull()
                ?.let {
                    Log.e(TAG, "网关自身 Matter 同步失败", it)
                    listOf(selfDeviceId)
                }
                .orEmpty()

            buildSyncDevicesToMatterResult(allFailedSnList)
        }
    } catch (e: Exception) {
        Logger.e(TAG, "$TAG Fail: $e")
        error("$TAG Fail: ${e.message}")
    }
}
