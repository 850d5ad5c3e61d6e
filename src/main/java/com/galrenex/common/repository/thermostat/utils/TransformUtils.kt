/*
 * Turns thermostat scene data into a JSON string, and rewrites scene enable flags from a
 * temperature-control setting. transformTCScene2LocalRemoteLocalScene builds the JSON from a
 * SceneData's id, operations, triggers, first time range and condition type. It uses
 * getSceneAction for the action, parseConditionString to turn each trigger expression into a
 * key/value pair, and convertOptRangesToEffectSection for the time window.
 * transformTempControl2TempControlScene maps each scene to a copy whose condition.disable, and for
 * manual scenes the first trigger's expression, follow the given TempControl. No state is kept
 * between calls.
 */
package com.galrenex.common.repository.thermostat.utils

import android.util.Log

import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.repository.thermostat.TCTriggerType
import com.galrenex.common.repository.thermostat.TempControl

import org.json.JSONArray
import org.json.JSONObject

import com.galrenex.common.repository.thermostat.api.OptRange
import com.galrenex.common.repository.thermostat.api.SceneData

private const val TAG = "ThermostatRepository-TransformUtils"

fun transformTCScene2LocalRemoteLocalScene(sceneData: SceneData): String {
    val sceneJson = JSONObject().apply {
        put("sceneId", sceneData.id)
        put("action", getSceneAction(sceneData))

        val operationsArray = JSONArray().apply {
            sceneData.operations.forEach { operation ->
                put(JSONObject().apply {
                    put("deviceid", operation.deviceInfo.deviceid)
                    // 优先处理 switches 字段
                    when {
                        // When params has a "switches" entry, only that entry is written and every
                        // other param of the operation is dropped; a non-list value there becomes
                        // an empty array.
                        operation.deviceInfo.params.containsKey("switches") ->
                            put("switches", JSONArray(operation.deviceInfo.params["switches"] as? List<*> ?: emptyList<Any?>()))
                        else -> operation.deviceInfo.params.forEach { (key, value) ->
                            put(key, when (value) {
                                is List<*> -> JSONArray(value)
                                is Map<*, *> -> JSONObject(value)
                                else -> value
                            })
                        }
                    }
                })
            }
        }
        put("operations", operationsArray)

        val triggersArray = JSONArray().apply {
            sceneData.condition.triggers.forEach { trigger ->
                trigger.deviceInfo?.run {
                    // A trigger whose deviceInfo is null is skipped; an expression that does not
                    // match throws IllegalArgumentException, which aborts the whole conversion.
                    val (key, value) = parseConditionString(expression)
                    put(JSONObject().apply {
                        put("deviceid", deviceid)
                        put(key, value)
                    })
                }
            }
        }
        put("triggers", triggersArray)

        // 处理时间范围
        convertOptRangesToEffectSection(sceneData.optRanges)?.let { put("effectSection", it) }
        // 处理触发关系
        put("triggersRelation", sceneData.condition.type)
    }

    return sceneJson.toString()
}

// 辅助方法
private fun getSceneAction(sceneData: SceneData): String {
    return if (sceneData.condition.disable) {
        "del"
    } else {
        "add"
    }
}

private fun convertOptRangesToEffectSection(optRanges: List<OptRange>?): JSONObject? {
    /* 示例数据
      "effectSection": {
        "from": "06:00",
        "to": "23:59",
        "days":[
          0,
          1,
          2,
          3,
          4,
          5,
          6
        ]
      },
    */
    return optRanges?.firstOrNull()?.let {
        Log.d(TAG, "convertOptRangesToEffectSection: $it")
        // An "any" time over all seven week entries returns null, so the effectSection key is left
        // out of the scene JSON entirely.
        if (it.optTime == "any" && it.week.size == 7) {
            Log.d(TAG, "convertOptRangesToEffectSection 是全天，不处理: $it")
            return null
        }
        // Each week value is shifted down by one, e.g. [1, 7] becomes [0, 6].
        val days = it.week.map { day -> day - 1 } // 调整星期值
        // Hours and minutes are zero-padded to two digits, e.g. startHour 6 and startMin 0 give
        // "06:00".
        val from = String.format("%02d:%02d", it.startHour, it.startMin)
        val to = String.format("%02d:%02d", it.endHour, it.endMin)

        JSONObject().apply {
            put("from", from)
            put("to", to)
            put("days", JSONArray(days))
        }
    }
}

// 解析条件字符串 例: 输入: update.params.targetTemperatureHigh>25
// 输出: targetTemperatureHighMin to 25
fun parseConditionString(condition: String): Pair<String, String> {
    // The match must cover the whole string: a word-character name, a single < or >, then digits
    // only, so ">=" or a decimal such as 25.5 throws.
    val regex = Regex("update\\.params\\.(\\w+)([<>])(\\d+)")
    val matchResult = regex.matchEntire(condition) ?: throw IllegalArgumentException("Invalid condition format")

    val (param, operator, value) = matchResult.destructured

    // For example, "update.params.targetTemperatureHigh>25" yields ("targetTemperatureHighMin",
    // "25"), and the same with "<" yields ("targetTemperatureHighMax", "25").
    val suffix = when (operator) {
        ">" -> "Min"
        "<" -> "Max"
        else -> throw IllegalArgumentException("Unsupported operator: $operator")
    }

    return "$param$suffix" to value
}

fun transformTempControl2TempControlScene(
    tempControl: TempControl,
    sceneList: List<SceneData>,
    triggerDevice: DeviceEntity,
): List<SceneData> {
    val enable = tempControl.enable
    // The result keeps the order and size of sceneList; each element is a copy, and the input
    // scenes are not modified.
    return sceneList.map { sceneData ->
        var scene = sceneData
        // With enable true, a MANUAL scene gets disable = true when tempControl.triggerType is
        // AUTO and false when it is MANUAL; an AUTO scene gets the opposite. Only scenes matching
        // the chosen trigger type therefore stay active.
        if (enable) {
            // 当 enable 需要开启的时候
            if (scene.associatedDevice.params.triggerType == TCTriggerType.MANUAL) {
                scene = scene.copy(
                    condition = scene.condition.copy(
                        disable = when (tempControl.triggerType) {
                            TCTriggerType.AUTO -> enable
                            TCTriggerType.MANUAL -> !enable
                        },
                        triggers = scene.condition.triggers.toMutableList().apply {
                            // Only the first trigger is rewritten, with an expression built from
                            // tempControl.manualTemplate; an empty trigger list throws
                            // IndexOutOfBoundsException here.
                            this[0] = this[0].copy(
                                deviceInfo = this[0].deviceInfo?.copy(
                                    expression = ThermostatUtils.getTemperatureSceneExpression(
                                        scene = scene,
                                        temperature = tempControl.manualTemplate,
                                        triggerDevice = triggerDevice,
                                    )
                                )
                            )
                        }
                    )
                )
            } else if (scene.associatedDevice.params.triggerType == TCTriggerType.AUTO) {
                scene = scene.copy (
                    condition = scene.condition.copy(
                        disable = when (tempControl.triggerType) {
                            TCTriggerType.AUTO -> !enable
                            TCTriggerType.MANUAL -> enable
                        },
                    )
                )
            }
        } else {
            // With enable false, every scene is disabled whatever its trigger type.
            scene = scene.copy(
                condition = scene.condition.copy(
                    disable = enable.not()
                )
            )
        }
        scene
    }
}
