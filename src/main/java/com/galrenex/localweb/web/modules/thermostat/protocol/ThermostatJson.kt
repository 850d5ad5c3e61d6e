/*
 * Converts thermostat settings between JSON request bodies and input models, and turns stored
 * entities and runtime status back into JSON objects. The parse functions read every field through
 * the JsonObject accessor extensions, which throw IllegalArgumentException with a "Missing" or
 * "Invalid" message for a bad field. parseSystemConfig and parseRoomConfig are the entry points,
 * and parseRoomConfig hands bundled entries to parsePreference and parseSchedule. The toJson
 * extensions build output objects; for TRV rooms the boost flag comes from a per-device map. No
 * function keeps state, so they can be called in any order.
 */
package com.galrenex.localweb.web.modules.thermostat.protocol

import com.galrenex.common.db.entity.ThermostatRoomWithPreferencesAndSchedules
import com.galrenex.common.db.entity.ThermostatScheduleEntity
import com.galrenex.common.db.entity.ThermostatSystemEntity
import com.galrenex.common.model.ExecutionDevice
import com.galrenex.common.model.ThermostatRoomRuntimeStatus
import com.galrenex.common.model.ThermostatRoomType
import com.galrenex.common.model.isHeating
import com.galrenex.common.service_manager.ThermostatOfflineDevice
import com.galrenex.common.service_manager.ThermostatRoomInput
import com.galrenex.common.service_manager.ThermostatSystemInput
import com.galrenex.common.service_manager.ThermostatSystemRuntimeStatus

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

/**
 * A blank or whitespace-only value counts as missing, and so does JsonNull because its
 * contentOrNull is null. A number is accepted as its text, so 5 gives "5".
 */
fun JsonObject.requiredString(key: String): String {
    return this[key]?.jsonPrimitive
        ?.contentOrNull
        ?.takeUnless { it.isBlank() }
        ?: throw IllegalArgumentException("Missing $key")
}

/**
 * An absent key and an explicit null both give null. A numeric value gives its text, so 3 becomes
 * "3".
 */
fun JsonObject.optionalString(key: String): String? {
    return (get(key)?.takeUnless { it is JsonNull })?.jsonPrimitive?.contentOrNull
}

/**
 * doubleOrNull also parses quoted text, so "21.5" is accepted. A value outside Float range, such
 * as 1e40, becomes Infinity after toFloat and is rejected by the finite check. JsonNull is
 * rejected too.
 */
fun JsonObject.requiredNumber(key: String): Float {
    return this[key]?.jsonPrimitive
        ?.doubleOrNull
        ?.toFloat()
        ?.takeIf { it.isFinite() }
        ?: throw IllegalArgumentException("Invalid $key")
}

/**
 * Only whole numbers parse, so 12.0 or "12.0" is reported as invalid rather than truncated.
 */
fun JsonObject.requiredLong(key: String): Long {
    return this[key]?.jsonPrimitive
        ?.longOrNull
        ?: throw IllegalArgumentException("Invalid $key")
}

/**
 * Absent or null gives null, but a value that is present and unparsable throws. For example, "abc"
 * or 1e40 raise "Invalid" instead of being silently dropped.
 */
fun JsonObject.optionalNumber(key: String): Float? {
    val value = (get(key)?.takeUnless { it is JsonNull })
        ?.jsonPrimitive
        ?.doubleOrNull
        ?.toFloat()
        ?.takeIf { it.isFinite() }
    // The element is looked up again here, so the check sees the same presence test as the parse
    // above.
    if (get(key)?.takeUnless { it is JsonNull } != null && value == null) {
        throw IllegalArgumentException("Invalid $key")
    }
    return value
}

/**
 * A JsonNull or a non-object value makes jsonObject throw rather than reach the "Missing" message.
 */
fun JsonObject.requiredObject(key: String): JsonObject {
    return this[key]?.jsonObject ?: throw IllegalArgumentException("Missing $key")
}

/**
 * As with requiredObject, a null or non-array value fails inside jsonArray, not with the "Missing"
 * message.
 */
fun JsonObject.requiredArray(key: String): JsonArray {
    return this[key]?.jsonArray ?: throw IllegalArgumentException("Missing $key")
}

/**
 * An absent key and an explicit null both mean the target has no execution device.
 */
fun parseExecutionDevice(element: JsonElement?): ExecutionDevice? {
    if (element == null || element is JsonNull) return null
    val obj = element.jsonObject
    // A value that is neither an integer nor integer text, such as 2.5, fails both lookups and
    // gives a null outlet instead of an error.
    return ExecutionDevice(
        deviceId = obj.requiredString("deviceId"),
        // outlet may arrive either as a numeric string or as a number
        outlet = obj.optionalString("outlet")?.toIntOrNull() ?: obj["outlet"]?.jsonPrimitive?.intOrNull
    )
}

/**
 * With allowMissingId set, any supplied id is ignored and null is passed on. Unlike a room, a
 * system must have an execution device.
 */
fun parseSystemConfig(obj: JsonObject, allowMissingId: Boolean): ThermostatSystemInput {
    // The unit match is exact and case-sensitive, so "celsius" is rejected.
    val unit = when (obj.requiredString("temperatureUnit")) {
        "Celsius" -> com.galrenex.common.model.TemperatureUnit.Celsius
        "Fahrenheit" -> com.galrenex.common.model.TemperatureUnit.Fahrenheit
        else -> throw IllegalArgumentException("Invalid temperatureUnit")
    }
    val antifrost = obj.requiredObject("antiFrost")
    return ThermostatSystemInput(
        id = if (allowMissingId) null else obj.requiredString("id"),
        name = obj.requiredString("name"),
        temperatureUnit = unit,
        antifrost = com.galrenex.common.model.Antifrost(
            targetTempC = antifrost.requiredNumber("targetTempC")
        ),
        executionDevice = parseExecutionDevice(obj["executionDevice"])
            ?: throw IllegalArgumentException("Missing executionDevice")
    )
}

/**
 * fromDisplayName returning null is reported as an invalid name rather than a missing one.
 */
fun parsePreference(obj: JsonObject): com.galrenex.common.model.Preference {
    val name = com.galrenex.common.model.PreferenceName.fromDisplayName(obj.requiredString("name"))
        ?: throw IllegalArgumentException("Invalid preference name")
    return com.galrenex.common.model.Preference(
        id = obj.requiredString("id"),
        name = name,
        targetTempC = obj.requiredNumber("targetTempC")
    )
}

/**
 * The days array keeps its order and any duplicates, and an empty array gives no days. start and
 * end are passed on as strings with no format check. Neither preferenceId nor targetTempC is
 * required, and nothing here checks that at least one is set.
 */
fun parseSchedule(obj: JsonObject): com.galrenex.common.model.Schedule {
    return com.galrenex.common.model.Schedule(
        days = obj.requiredArray("days").map {
            // Each element must equal some DayOfWeek value, otherwise the whole schedule is
            // rejected.
            com.galrenex.common.model.DayOfWeek.entries
                .firstOrNull { day -> day.value == it.jsonPrimitive.contentOrNull }
                ?: throw IllegalArgumentException("Invalid schedule day")
        },
        id = obj.optionalString("id").orEmpty(),
        start = obj.requiredString("start"),
        end = obj.requiredString("end"),
        preferenceId = obj.optionalString("preferenceId"),
        targetTempC = obj.optionalNumber("targetTempC")
    )
}

/**
 * When includeBundle is false, any preferences or schedules in the body are ignored and empty
 * lists are passed on. The min and max of targetTempConfig are not compared with each other here.
 */
fun parseRoomConfig(
    obj: JsonObject,
    systemId: String,
    includeBundle: Boolean,
    allowMissingId: Boolean
): ThermostatRoomInput {
    // requiredString runs again for each enum entry it checks. An absent type therefore throws
    // "Missing type" before the "Invalid room type" message can apply. Matching is against the
    // exact enum name.
    val type = ThermostatRoomType.entries.firstOrNull { it.name == obj.requiredString("type") }
        ?: throw IllegalArgumentException("Invalid room type")
    val targetTempConfig = obj.requiredObject("targetTempConfig")
    return ThermostatRoomInput(
        id = if (allowMissingId) null else obj.requiredString("id"),
        systemId = systemId,
        name = obj.requiredString("name"),
        type = type,
        temperatureSourceDeviceId = obj.requiredString("temperatureSourceDeviceId"),
        executionDevice = parseExecutionDevice(obj["executionDevice"]),
        tempHysteresisC = obj.requiredNumber("tempHysteresisC"),
        targetTempConfig = com.galrenex.common.model.TargetTempConfig(
            min = targetTempConfig.requiredNumber("min"),
            max = targetTempConfig.requiredNumber("max")
        ),
        preferences = if (includeBundle) {
            obj.requiredArray("preferences").map { parsePreference(it.jsonObject) }
        } else emptyList(),
        schedules = if (includeBundle) {
            obj.requiredArray("schedules").map { parseSchedule(it.jsonObject) }
        } else emptyList()
    )
}

/**
 * The system's execution device is non-null here, so it is always written as an object.
 */
fun ThermostatSystemEntity.toJson(): JsonObject {
    return buildJsonObject {
        put("id", id)
        put("name", name)
        put("temperatureUnit", temperatureUnit.name)
        putJsonObject("antiFrost") {
            put("targetTempC", antifrost.targetTempC)
        }
        put("executionDevice", executionDevice.toJson())
        put("createdAt", createdAt)
    }
}

/**
 * A null outlet is written as JSON null, not left out.
 */
fun com.galrenex.common.model.ExecutionDevice.toJson(): JsonObject {
    return buildJsonObject {
        put("deviceId", deviceId)
        put("outlet", outlet)
    }
}

fun com.galrenex.common.model.Preference.toJson(): JsonObject {
    return buildJsonObject {
        put("id", id)
        put("name", name.displayName)
        put("targetTempC", targetTempC)
    }
}

/**
 * Each preference entity is written with the same three fields that Preference.toJson uses.
 * boostConfig appears as an object only when durationSeconds is set; otherwise it is written as
 * null.
 */
fun ThermostatRoomWithPreferencesAndSchedules.toJson(supportBoostMode: Boolean): JsonObject {
    return buildJsonObject {
        put("systemId", room.systemId)
        put("id", room.id)
        put("name", room.name)
        put("type", room.type.name)
        put("temperatureSourceDeviceId", room.temperatureSourceDeviceId)
        put("executionDevice", room.executionDevice?.toJson() ?: JsonNull)
        put("tempHysteresisC", room.tempHysteresisC)
        putJsonObject("targetTempConfig") {
            put("min", room.targetTempConfig.min)
            put("max", room.targetTempConfig.max)
        }
        putJsonArray("preferences") {
            preferences.forEach { pref ->
                add(buildJsonObject {
                    put("id", pref.id)
                    put("name", pref.name.displayName)
                    put("targetTempC", pref.targetTempC)
                })
            }
        }
        putJsonArray("schedules") {
            schedules.forEach { schedule ->
                add(schedule.toJson())
            }
        }
        put("supportBoostMode", supportBoostMode)
        val boostConfig = room.boostConfig
        // Checking durationSeconds also proves boostConfig is non-null, which lets the block below
        // read both fields directly.
        if (boostConfig?.durationSeconds != null) {
            putJsonObject("boostConfig") {
                put("targetTempC", boostConfig.targetTempC)
                put("durationSeconds", boostConfig.durationSeconds)
            }
        } else {
            put("boostConfig", JsonNull)
        }
    }
}

/**
 * Only TRV rooms look up boost support, keyed by their temperature source device. A missing entry
 * counts as unsupported, and every other room type reports support.
 */
fun ThermostatRoomWithPreferencesAndSchedules.toJson(
    trvBoostSupportByDeviceId: Map<String, Boolean>
): JsonObject {
    val supportBoostMode = if (room.type == ThermostatRoomType.TRV) {
        trvBoostSupportByDeviceId[room.temperatureSourceDeviceId] ?: false
    } else {
        true
    }
    return toJson(supportBoostMode)
}

/**
 * Days are written as their value strings, the same form parseSchedule accepts. A null
 * preferenceId or targetTempC is written as JSON null.
 */
private fun ThermostatScheduleEntity.toJson(): JsonObject {
    return buildJsonObject {
        put("id", id)
        putJsonArray("days") {
            days.forEach { add(JsonPrimitive(it.value)) }
        }
        put("start", start)
        put("end", end)
        put("preferenceId", preferenceId)
        put("targetTempC", targetTempC)
    }
}

/**
 * The heating flag depends on both the room type and the system actuator state. actuatorOn and
 * execDeviceOnline are filled in only for SensorSwitch rooms and are null for every other room
 * type.
 */
fun ThermostatRoomRuntimeStatus.toJson(
    systemId: String,
    type: ThermostatRoomType,
    systemActuatorOn: Boolean?
): JsonObject {
    return buildJsonObject {
        put("systemId", systemId)
        put("roomId", roomId)
        put("type", type.name)
        put("status", status.name)
        put("mode", mode.value)
        put("currentTempC", currentTemp)
        put("targetTempC", targetTemp)
        put("lastTempUpdateTimeMs", lastTempUpdateTime)
        put("heating", this@toJson.isHeating(type, systemActuatorOn))
        if (type == ThermostatRoomType.SensorSwitch) {
            put("actuatorOn", isOn)
            put("execDeviceOnline", execDeviceOnline)
        } else {
            put("actuatorOn", JsonNull)
            put("execDeviceOnline", JsonNull)
        }
        // Enum states are written by name, and a null state is written as JSON null.
        put(
            "trvWorkState",
            trvWorkState?.let { JsonPrimitive(it.name) } ?: JsonNull
        )
        put("isBoostMode", isBoostMode)
        put("boostEndAtMs", boostEndTime)
        put("tempSourceOnline", tempSourceOnline)
        put(
            "trvFault",
            trvFault?.let { JsonPrimitive(it.name) } ?: JsonNull
        )
        put("isRetrying", isRetrying)
        put("retryCount", retryCount)
        put("nextRetryTimeMs", nextRetryTime)
        put("humidity", humidity)
        put("supportHumidity", supportHumidity)
    }
}

/**
 * The actuator is written as the string "on" or "off" rather than as a boolean.
 */
fun ThermostatSystemRuntimeStatus.toJson(): JsonObject {
    return buildJsonObject {
        put("systemId", systemId)
        putJsonObject("power") {
            put("connectivity", connectivity)
            put("actuator", if (actuatorOn) "on" else "off")
        }
    }
}

/**
 * Writes the offline device's id, display name and offlineAt value exactly as they are held.
 */
fun ThermostatOfflineDevice.toJson(): JsonObject {
    return buildJsonObject {
        put("deviceId", deviceId)
        put("deviceName", deviceName)
        put("offlineAt", offlineAt)
    }
}
