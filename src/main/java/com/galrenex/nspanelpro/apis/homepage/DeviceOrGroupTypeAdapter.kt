/*
 * Converts between JSON and DeviceOrGroup, choosing the Group or the Device variant from the
 * "type" field. deserialize reads the scalar keys directly and passes the nested "params",
 * "extra", "tags", "devGroups" and "denyFeatures" values to private helpers. Those helpers turn
 * Gson trees into plain Kotlin maps, lists, strings, booleans and numbers. serialize writes the
 * same key names back, so its output can be fed to deserialize again. Parse failures are logged
 * together with the offending key or raw JSON and then rethrown. The only state is the TAG string,
 * so one instance can serve every call.
 */
package com.galrenex.nspanelpro.apis.homepage

import android.util.Log
import com.galrenex.common.model.DeviceOrGroup
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

/**
 * One class serves as both the reader and the writer, so the key names used by deserialize and
 * serialize must be kept in step by hand whenever a field is added or renamed.
 */
class DeviceOrGroupTypeAdapter : JsonDeserializer<DeviceOrGroup>, JsonSerializer<DeviceOrGroup> {
    private val TAG = "DeviceOrGroupTypeAdapter"
    
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): DeviceOrGroup {
        Log.d(TAG, "开始解析JSON: $json")
        
        val jsonObject = json.asJsonObject
        // "type" must be present as a string. If it is missing, get returns null and the call
        // throws before either branch runs.
        val type = jsonObject.get("type").asString

        // Only the exact value "group" selects a Group. Any other value, such as a device
        // category, takes the Device branch and is stored unchanged in Device.type.
        return if (type == "group") {
            Log.d(TAG, "检测到分组数据")
            // A group takes its id from "id", while a device reads "deviceid". Every key here
            // except "params" is required, and a missing "params" object yields an empty map.
            DeviceOrGroup.Group(
                groupId = jsonObject.get("id").asString,
                name = jsonObject.get("name").asString,
                familyId = jsonObject.get("familyId").asString,
                index = jsonObject.get("index").asInt,
                uiId = jsonObject.get("uiid").asInt,
                params = parseParams(jsonObject.getAsJsonObject("params"))
            ).also { 
                Log.d(TAG, "解析分组数据: groupId=${it.groupId}, name=${it.name}, familyId=${it.familyId}")
            }
        } else {
            Log.d(TAG, "检测到设备数据")
            // Only the device branch is wrapped, so errors from the group branch propagate without
            // the raw JSON being logged.
            try {
                // Keys read through ?. (roomId, matterNodeId, matterFabricId, brandName) become
                // null when absent. getAsJsonObject and getAsJsonArray return null for missing
                // keys, and each helper maps that null to an empty collection.
                DeviceOrGroup.Device(
                    deviceId = jsonObject.get("deviceid").asString,
                    name = jsonObject.get("name").asString,
                    index =  jsonObject.get("index").asInt,
                    familyId = jsonObject.get("familyId").asString,
                    roomId = jsonObject.get("roomId")?.asString,
                    apikey = jsonObject.get("apikey").asString,
                    online = jsonObject.get("online").asBoolean,
                    type = type,
                    productModel = jsonObject.get("productModel").asString,
                    secretKey = jsonObject.get("secretKey").asString,
                    matterNodeId = jsonObject.get("matterNodeId")?.asString,
                    matterFabricId = jsonObject.get("matterFabricId")?.asString,
                    uiId = jsonObject.get("uiid").asInt,
                    params = parseParams(jsonObject.getAsJsonObject("params")),
                    extra = parseExtra(jsonObject.getAsJsonObject("extra")),
                    tags = parseTags(jsonObject.getAsJsonObject("tags")),
                    devGroups = parseDevGroups(jsonObject.getAsJsonArray("devGroups")),
                    denyFeatures = parseDenyFeatures(jsonObject.getAsJsonArray("denyFeatures")),
                    brandName = jsonObject.get("brandName")?.asString,
                ).also {
                    Log.d(TAG, "解析设备数据: deviceId=${it.deviceId}, name=${it.name}, online=${it.online}, type=$type, devGroups: ${it.devGroups}")
                    Log.d(TAG, "设备参数: ${it.params}")
                    Log.d(TAG, "设备额外信息: ${it.extra}")
                }
            } catch (e: Exception) {
                Log.e(TAG, "解析设备数据失败", e)
                Log.e(TAG, "原始JSON: $json")
                // Rethrowing after logging lets Gson's caller see the failure, so a bad device
                // fails the whole parse instead of yielding a partial object.
                throw e
            }
        }
    }
    
    /**
     * Serialization writes the keys that deserialize reads. Devices omit roomId, which reads back
     * as null.
     */
    override fun serialize(
        src: DeviceOrGroup,
        typeOfSrc: Type,
        context: JsonSerializationContext
    ): JsonElement {
        Log.d(TAG, "开始序列化: $src")
        val jsonObject = JsonObject()
        when (src) {
            is DeviceOrGroup.Device -> {
                Log.d(TAG, "序列化设备数据")
                jsonObject.addProperty("deviceid", src.deviceId)
                jsonObject.addProperty("name", src.name)
                jsonObject.addProperty("index", src.index)
                jsonObject.addProperty("familyId", src.familyId)
                jsonObject.addProperty("apikey", src.apikey)
                jsonObject.addProperty("online", src.online)
                jsonObject.addProperty("type", src.type)
                jsonObject.addProperty("productModel", src.productModel)
                jsonObject.addProperty("secretKey", src.secretKey)
                jsonObject.addProperty("matterNodeId", src.matterNodeId)
                jsonObject.addProperty("matterFabricId", src.matterFabricId)
                jsonObject.addProperty("uiid", src.uiId)
                jsonObject.addProperty("brandName", src.brandName)
                // params is always written, even when empty. extra, tags, devGroups and
                // denyFeatures are skipped when empty because a missing key already reads back as
                // an empty map or list.
                jsonObject.add("params", context.serialize(src.params))
                if (src.extra.isNotEmpty()) {
                    jsonObject.add("extra", context.serialize(src.extra))
                }
                if (src.tags.isNotEmpty()) {
                    jsonObject.add("tags", context.serialize(src.tags))
                }
                if (src.devGroups.isNotEmpty()) {
                    jsonObject.add("devGroups", context.serialize(src.devGroups))
                }
                if (src.denyFeatures.isNotEmpty()) {
                    jsonObject.add("denyFeatures", context.serialize(src.denyFeatures))
                }
                Log.d(TAG, "序列化后的设备数据: $jsonObject")
            }
            is DeviceOrGroup.Group -> {
                Log.d(TAG, "序列化分组数据")
                // The literal "group" is what makes deserialize choose the Group branch on the way
                // back; Group has no stored type of its own.
                jsonObject.addProperty("type", "group")
                jsonObject.addProperty("id", src.groupId)
                jsonObject.addProperty("name", src.name)
                jsonObject.addProperty("familyId", src.familyId)
                jsonObject.addProperty("index", src.index)
                jsonObject.addProperty("uiid", src.uiId)
                jsonObject.add("params", context.serialize(src.params))
                Log.d(TAG, "序列化后的分组数据: $jsonObject")
            }
        }
        return jsonObject
    }

    /**
     * Converts each entry into a plain value. JSON booleans become Boolean, numbers become Number,
     * strings become String, arrays become List and objects become nested maps through
     * parseJsonObject. For example, {"switch":"on","bright":50,"ok":true} becomes switch="on",
     * bright=50, ok=true. A JSON null, or an array nested directly inside an array, falls to
     * toString and is kept as its JSON text, such as "null".
     */
    private fun parseParams(paramsObject: JsonObject?): Map<String, Any> {
        Log.d(TAG, "开始解析参数: $paramsObject")
        if (paramsObject == null) {
            Log.d(TAG, "参数为空，返回空Map")
            return emptyMap()
        }
        // associate builds a LinkedHashMap, so entries keep the order in which they appear in the
        // JSON object.
        return paramsObject.entrySet().associate { (key, value) ->
            try {
                key to when {
                    value.isJsonPrimitive -> {
                        value.asJsonPrimitive.let { primitive ->
                            when {
                                primitive.isBoolean -> primitive.asBoolean
                                // asNumber keeps the number without forcing Int or Double, so
                                // callers must convert it themselves, for example with toInt().
                                primitive.isNumber -> primitive.asNumber
                                else -> primitive.asString
                            }
                        }
                    }
                    value.isJsonArray -> {
                        value.asJsonArray.map { element ->
                            when {
                                element.isJsonObject -> parseJsonObject(element.asJsonObject)
                                element.isJsonPrimitive -> element.asJsonPrimitive.let { primitive ->
                                    when {
                                        primitive.isBoolean -> primitive.asBoolean
                                        primitive.isNumber -> primitive.asNumber
                                        else -> primitive.asString
                                    }
                                }
                                else -> element.toString()
                            }
                        }
                    }
                    value.isJsonObject -> parseJsonObject(value.asJsonObject)
                    else -> value.toString()
                }
            } catch (e: Exception) {
                // Logs the key whose conversion failed, then rethrows so that the whole
                // deserialize call fails.
                Log.e(TAG, "解析参数失败: key=$key, value=$value", e)
                throw e
            }
        }
    }
    
    /**
     * Each element is decoded by a fresh default Gson, not by parseJsonObject. Default Gson turns
     * every JSON number inside a group map into a Double, so an id of 3 reads as 3.0, unlike the
     * Number values that parseParams produces.
     */
    private fun parseDevGroups(devGroups: JsonArray?): List<Map<String, Any>> {
        Log.d(TAG, "开始解析 devGroups: $devGroups")
        return if (devGroups == null || devGroups.isEmpty()) {
            Log.d(TAG, "devGroups为空，返回空列表")
            emptyList()
        } else {
            devGroups.map {
                Gson().fromJson(it, object : TypeToken<Map<String, Any>>() {}.type)
            }
        }
    }

    /**
     * A null or empty array gives an empty list. Otherwise each element goes through a default
     * Gson as a String.
     */
    private fun parseDenyFeatures(denyFeatures: JsonArray?): List<String> {
        Log.d(TAG, "开始解析 devGroups: $denyFeatures")
        return if (denyFeatures == null || denyFeatures.isEmpty()) {
            Log.d(TAG, "denyFeatures为空，返回空列表")
            emptyList()
        } else {
            denyFeatures.map {
                Gson().fromJson(it, object : TypeToken<String>() {}.type)
            }
        }
    }

    /**
     * Converts values the same way parseParams does, with the same empty-map result for a missing
     * "tags" object.
     */
    private fun parseTags(tagsObject: JsonObject?): Map<String, Any> {
        Log.d(TAG, "开始解析tags: $tagsObject")
        if (tagsObject == null) {
            Log.d(TAG, "tags为空，返回空Map")
            return emptyMap()
        }
        return tagsObject.entrySet().associate { (key, value) ->
            try {
                key to when {
                    value.isJsonPrimitive -> {
                        value.asJsonPrimitive.let { primitive ->
                            when {
                                primitive.isBoolean -> primitive.asBoolean
                                primitive.isNumber -> primitive.asNumber
                                else -> primitive.asString
                            }
                        }
                    }
                    value.isJsonArray -> {
                        value.asJsonArray.map { element ->
                            when {
                                element.isJsonObject -> parseJsonObject(element.asJsonObject)
                                element.isJsonPrimitive -> element.asJsonPrimitive.let { primitive ->
                                    when {
                                        primitive.isBoolean -> primitive.asBoolean
                                        primitive.isNumber -> primitive.asNumber
                                        else -> primitive.asString
                                    }
                                }
                                else -> element.toString()
                            }
                        }
                    }
                    value.isJsonObject -> parseJsonObject(value.asJsonObject)
                    else -> value.toString()
                }
            } catch (e: Exception) {
                Log.e(TAG, "解析tags失败: key=$key, value=$value", e)
                throw e
            }
        }
    }
    
    /**
     * Recursive worker shared by all the map helpers. It has no null check, logging or catch, so
     * any exception reaches the catch block of the helper that called it.
     */
    private fun parseJsonObject(jsonObject: JsonObject): Map<String, Any> {
        return jsonObject.entrySet().associate { (key, value) ->
            key to when {
                value.isJsonPrimitive -> {
                    value.asJsonPrimitive.let { primitive ->
                        when {
                            primitive.isBoolean -> primitive.asBoolean
                            primitive.isNumber -> primitive.asNumber
                            else -> primitive.asString
                        }
                    }
                }
                value.isJsonArray -> {
                    value.asJsonArray.map { element ->
                        when {
                            element.isJsonObject -> parseJsonObject(element.asJsonObject)
                            element.isJsonPrimitive -> element.asJsonPrimitive.let { primitive ->
                                when {
                                    primitive.isBoolean -> primitive.asBoolean
                                    primitive.isNumber -> primitive.asNumber
                                    else -> primitive.asString
                                }
                            }
                            else -> element.toString()
                        }
                    }
                }
                value.isJsonObject -> parseJsonObject(value.asJsonObject)
                else -> value.toString()
            }
        }
    }

    /**
     * Converts values the same way parseParams does and also logs each converted entry.
     */
    private fun parseExtra(extraObject: JsonObject?): Map<String, Any> {
        Log.d(TAG, "开始解析额外信息: $extraObject")
        if (extraObject == null) {
            Log.d(TAG, "额外信息为空，返回空Map")
            return emptyMap()
        }
        return extraObject.entrySet().associate { (key, value) ->
            try {
                key to when {
                    value.isJsonPrimitive -> {
                        value.asJsonPrimitive.let { primitive ->
                            when {
                                primitive.isBoolean -> primitive.asBoolean
                                primitive.isNumber -> primitive.asNumber
                                else -> primitive.asString
                            }
                        }
                    }

                    value.isJsonArray -> {
                        value.asJsonArray.map { element ->
                            when {
                                element.isJsonObject -> parseJsonObject(element.asJsonObject)
                                element.isJsonPrimitive -> element.asJsonPrimitive.let { primitive ->
                                    when {
                                        primitive.isBoolean -> primitive.asBoolean
                                        primitive.isNumber -> primitive.asNumber
                                        else -> primitive.asString
                                    }
                                }

                                else -> element.toString()
                            }
                        }
                    }

                    value.isJsonObject -> parseJsonObject(value.asJsonObject)
                    else -> value.toString()
                }.also {
                    Log.d(TAG, "解析额外信息: $key = $it")
                }
            } catch (e: Exception) {
                Log.e(TAG, "解析额外信息失败: key=$key, value=$value", e)
                throw e
            }
        }
    }
}
