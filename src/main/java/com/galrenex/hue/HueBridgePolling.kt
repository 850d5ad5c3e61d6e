/*
 * Polls a Hue bridge's light list about once a second and pushes what changed into
 * DeviceStatusManager. pollHueBridge loops until its scope is cancelled, calling
 * pollHueBridgeOnce, which fetches lights on the IO dispatcher, diffs them against
 * HueBridgeManager.bridgeStates and stores the new list. Each light is matched to a thing ID by
 * uniqueid in HueBridgeManager.deviceStates. Added or changed lights, and lights whose stored
 * tempId is stale, get their full status, while removed ones are marked unreachable.
 */
package com.galrenex.hue

import android.util.Log
import com.galrenex.common.log.Logger
import com.galrenex.common.manager.device.DeviceStatusManager
import com.google.gson.reflect.TypeToken
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

internal suspend fun CoroutineScope.pollHueBridge(bridgeId: String, ip: String, token: String) {
    while (isActive) {
        try {
            pollHueBridgeOnce(bridgeId, ip, token)
        } catch (e: Exception) {
            // Cancellation must propagate to end the loop; every other error is logged and the
            // next poll still runs.
            if (e is CancellationException) {
                Logger.d("HueBridgeManager", "[polling] job cancelled for $bridgeId")
                throw e
            }
            Logger.e("HueBridgeManager", "[polling] 获取飞利浦灯状态异常: $e")
        }
        // The delay also follows a failed poll, so errors never turn into a tight retry loop.
        delay(1000L)
    }
}

private suspend fun pollHueBridgeOnce(bridgeId: String, ip: String, token: String) {
    val response = withContext(Dispatchers.IO) {
        fetchHueLights(ip, token)
    }

    if (!response.isSuccess) {
        Logger.w("HueBridgeManager", "[polling] response not success for bridgeId=$bridgeId")
        return
    }

    val newDevices = response.getOrNull()?.data
    if (newDevices == null) {
        return
    }

    val bridgeState = HueBridgeManager.bridgeStates[bridgeId]

    val changes = HueBridgeManager.getDeviceChanges(bridgeState?.devices, newDevices)

    // A light whose stored tempId differs from its current key, or is missing, is resent even when
    // the diff sees no change.
    val missingTempId = mutableMapOf<String, Intent>()
    newDevices.forEach { (tempId, philipsLight) ->
        val thingIDEntry =
            HueBridgeManager.deviceStates.entries.find { it.value.uniqueId == philipsLight.uniqueid }
        if (thingIDEntry != null) {
            if (DeviceStatusManager.getStatus(thingIDEntry.key)["tempId"] != tempId) {
                missingTempId[tempId] = philipsLight
            }
        }
    }

    if (!changes.hasChanges() && missingTempId.isEmpty()) {
        Log.v("HueBridgeManager", "[polling] bridge=$bridgeId devices unchanged")
        return
    }

    Logger.d(
        "HueBridgeManager",
        "[polling] bridge=$bridgeId devices changed - added: ${changes.added.size}, changed: ${changes.changed.size}, removed: ${changes.removed.size}, missingTempId: ${missingTempId.size}"
    )

    // Without a stored state for this bridge the list is not saved, so each poll diffs against
    // null again.
    bridgeState?.devices = newDevices

    // If one tempId appears in several sources, the later one wins, e.g. missingTempId over
    // changed.
    val finalDevices = (changes.added + changes.changed + missingTempId).toMap()

    finalDevices.forEach { (tempId, philipsLight) ->
        val thingIDEntry =
            HueBridgeManager.deviceStates.entries.find { it.value.uniqueId == philipsLight.uniqueid }

        thingIDEntry?.key?.let { thingID ->
            // 将整个灯对象转换为 Map，并附加 tempId 后更新设备状态
            val statusMap = HueBridgeManager.gson.fromJson<Map<String, Any>>(
                HueBridgeManager.gson.toJson(philipsLight),
                object : TypeToken<Map<String, Any>>() {}.type
            )

            Logger.d(
                "HueBridgeManager",
                "[polling] bridge=$bridgeId device changed: $tempId (thingID: $thingID), status: $statusMap"
            )

            DeviceStatusManager.updateDeviceStatus(
                thingID,
                philipsLight.state.reachable,
                statusMap + mapOf("tempId" to tempId)
            )
        }
    }

    changes.removed.forEach { (tempId, philipsLight) ->
        val thingIDEntry =
            HueBridgeManager.deviceStates.entries.find { it.value.uniqueId == philipsLight.uniqueid }

        thingIDEntry?.key?.let { thingID ->
            Logger.w(
                "HueBridgeManager",
                "[polling] bridge=$bridgeId device removed: $tempId (thingID: $thingID)"
            )
            DeviceStatusManager.updateDeviceStatus(thingID, false, emptyMap())
        }
    }
}
