/*
 * Converts an MQTT auto-controller message into an autoAction entry in the WebSocket params. The
 * message type picks Time or Volume, and the action map is resolved into both a TimeAction and a
 * VolumeAction, of which one is kept. The result is then round-tripped through Gson into a plain
 * Map.
 */
package com.galrenex.zigbee.device.transform.mqtt2ws

import android.util.Log
import com.galrenex.common.protocol.uiids.convertLToGallons
import com.galrenex.common.utils.DateTimeUtil
import com.galrenex.zigbee.UpdateStatus
import com.google.gson.GsonBuilder
import com.google.gson.internal.LinkedTreeMap
import com.google.gson.reflect.TypeToken

const val MS = 1000L

/**
 * MQTT to WebSocket 转换函数
 *
 * 读取 mqtt 消息中的 type（默认 "time"）与 action，
 * 转换为 ws 消息中的 autoAction
 */

fun transformAutoController(websocketParams: MutableMap<String, Any>, updateStatus: UpdateStatus) {
    val type = updateStatus.message["type"] as? String ?: "time"

    // If action is missing or not a LinkedTreeMap, the null check below returns without touching
    // the params.
    val action = updateStatus.message["action"] as? LinkedTreeMap<String, Any>

    Log.d("transformAutoController", "autoAction action: $action")
    if (action == null) return
    // An unrecognised type string throws here and is not caught.
    val autoAction = resolveMqttAutoAction(ActionType.fromString(type), action)
    Log.d("transformAutoController", "autoAction: $autoAction")

    websocketParams["autoAction"] = autoAction.toMapProperly()
}

/**
 * 通过 gson 将 AutoAction 转为 Map，ActionType 使用自定义适配器
 */
fun AutoAction.toMapProperly(): Map<String, Any> {
    // A new Gson is built on each call, with the adapter registered for ActionType. Parsing the
    // JSON back into Map<String, Any> gives nested maps, with numbers parsed as Double.
    val gson = GsonBuilder()
        .registerTypeAdapter(ActionType::class.java, ActionTypeAdapter())
        .create()
    val json = gson.toJson(this) // Converts to JSON
    return gson.fromJson(
        json,
      object : TypeToken<Map<String, Any>>() {}.type
    ) // Converts back to Map
  }

fun resolveMqttAutoAction(type: ActionType, optionConfig: LinkedTreeMap<String, Any>): AutoAction {
    val intervalDurationMS = MS
    // A missing count becomes 0.0. A value whose text is not numeric throws NumberFormatException,
    // and intervalDuration below behaves the same way.
    val count = optionConfig["count"]?.toString()?.toDouble() ?: 0.0
    Log.d("transformAutoController", "resolveMqttAutoAction: $count}")
    // A count of 0 or 1 means a single run with type "once". For example, count 3 gives "duration"
    // with times 3.
    val isAutoDrain = count == 1.0 || count == 0.0
    // The value is truncated to Long, then scaled by MS. For example, 1200.0 becomes 1200000.
    val currentCountDownTime = (optionConfig["intervalDuration"]?.toString()?.toDouble() ?: 0.0).toLong()
    val currentCountDownTimeInMS = currentCountDownTime * intervalDurationMS

    val timeAction = TimeAction(
        type = if (isAutoDrain) "once" else "duration",
        total = getTotalTime(optionConfig),
        times = count.toInt(),
        intervals = DateTimeUtil.getTimeHHMMSSFormatString(currentCountDownTimeInMS, true)  // 00:20:00
    )

    val consumedVolumeInMilliliter = optionConfig["perConsumedVolume"]?.toString()?.toDoubleOrNull() ?: 0.0
    val volumeAction = VolumeAction(
      type = if (isAutoDrain) "once" else "duration",
      value = consumedVolumeInMilliliter.toInt(),
      valueGal = convertLToGallons(consumedVolumeInMilliliter),
      times = count.toInt(),
      intervals = DateTimeUtil.getTimeHHMMSSFormatString(currentCountDownTimeInMS, true)
    )

    // The action that does not match type is dropped, and its field stays null.
    return when (type) {
        is ActionType.Time -> AutoAction(type, timeAction)
        is ActionType.Volume -> AutoAction(type, volume = volumeAction)
    }
}

/**
 * A missing or zero perDuration gives "00:00:00"; otherwise the value is scaled by MS and
 * formatted. Any parse failure is caught and formats zero.
 */
private fun getTotalTime(optionConfig: Map<String, Any>) : String{
  try {
    val countDownTime = (optionConfig["perDuration"]?.toString()?.toDouble() ?: 0.0).toLong()
    if (countDownTime ==  0L) {
      return "00:00:00"
    } else {
      return DateTimeUtil.getTimeHHMMSSFormatString(countDownTime * MS, true)
    }
  } catch (e: Exception) {
    Log.d("getTotalTime", "getTotalTime: err")
    return DateTimeUtil.getTimeHHMMSSFormatString(0, true);
  }
}
