package com.galrenex.localweb.web.util

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull

/**
 * 从 JsonObject 取字符串（键不存在或值为 null 时返回 null，非原始类型时抛错）。
 */
fun JsonObject.stringOrNull(key: String): String? =
    this[key]?.jsonPrimitive?.contentOrNull

/**
 * 从 JsonObject 取整数（键不存在或无法解析为整数时返回 null，非原始类型时抛错）。
 */
fun JsonObject.intOrNull(key: String): Int? =
    this[key]?.jsonPrimitive?.contentOrNull?.toIntOrNull()

/**
 * 从 JsonObject 取非空字符串，缺失或为空时抛错。
 */
fun JsonObject.requireString(key: String): String =
    stringOrNull(key)?.takeIf { it.isNotBlank() }
        ?: throw IllegalArgumentException("缺少参数: $key")

/**
 * 从 JsonObject 取整数，缺失时抛错。
 */
fun JsonObject.requireInt(key: String): Int =
    intOrNull(key) ?: throw IllegalArgumentException("缺少参数: $key")

/**
 * 从 JsonObject 取布尔值（键不存在或值为 null 时返回 null，非原始类型时抛错）。
 */
fun JsonObject.requireBoolean(key: String): Boolean? =
    this[key]?.jsonPrimitive?.contentOrNull?.toBoolean()

/**
 * 将 JsonArray 参数转换为 List<Map<String, Any?>>，缺失或元素不是对象时抛错。
 */
fun JsonObject.requireArrayOfMap(key: String): List<Map<String, Any?>> {
    // A value that is present but is not an array is reported the same way as a missing key.
    val array = (this[key] as? JsonArray)
        ?: throw IllegalArgumentException("缺少参数: $key")
    // The error message includes the element index so the caller can find which entry was not an
    // object.
    return array.mapIndexed { index, item ->
        (item as? JsonObject)?.toAnyMap()
            ?: throw IllegalArgumentException("参数 $key[$index] 不是有效的对象")
    }
}

/**
 * 将 JsonArray 转换为 List<String>。
 * 键不存在或为空数组时返回空列表。
 */
fun JsonObject.requireStringList(key: String): List<String> {
    // Unlike stringListOrNull, a value that is present but is not an array throws
    // IllegalArgumentException here instead of yielding an empty list. An element that is an
    // object or an array also throws.
    val array = this[key]?.jsonArray
    return array?.map { it.jsonPrimitive.content } ?: emptyList()
}

/**
 * 将 JsonArray 转换为 List<String>？（可选）。
 * 键不存在或不是数组时返回 null，空数组时返回空列表。
 */
fun JsonObject.stringListOrNull(key: String): List<String>? {
    // A value that is missing or is not an array both give null. An element that is not a
    // primitive still throws.
    val array = this[key] as? JsonArray ?: return null
    return array.map { it.jsonPrimitive.content }
}

/**
 * 将 JsonObject(Map<String, JsonArray>) 转换为 Map<String, List<String>>？（可选）。
 * 键不存在或不是对象时返回 null。
 */
fun JsonObject.stringMapOfListOrNull(key: String): Map<String, List<String>>? {
    // Each value inside the object must itself be an array. Any other value throws
    // ClassCastException instead of returning null.
    val obj = this[key] as? JsonObject ?: return null
    return obj.entries.associate { (k, v) ->
        k to (v as JsonArray).map { it.jsonPrimitive.content }
    }
}

/**
 * 递归将 JsonObject 转换为 Map<String, Any?>。
 */
fun JsonObject.toAnyMap(): Map<String, Any?> =
    entries.associate { (k, v) -> k to v.toAnyValue() }

/**
 * 将 JsonElement 递归转为 Kotlin 原生值（String/Int/Long/Double/Boolean/Map/List）。
 * 无法识别的原始值返回其 content 字符串。
 */
private fun JsonElement.toAnyValue(): Any? = when (this) {
    is JsonObject -> toAnyMap()
    is JsonArray -> map { it.toAnyValue() }
    is JsonPrimitive -> when {
        // isString is checked first, so the quoted values "true" or "12" stay as strings. Only
        // unquoted literals are converted. The order then yields true as Boolean, 12 as Int,
        // 3000000000 as Long and 1.5 as Double.
        isString -> content
        else -> booleanOrNull
            ?: intOrNull
            ?: longOrNull
            ?: doubleOrNull
            ?: contentOrNull
    }
}

/**
 * 将 List<String> 转换为 JsonArray。
 */
fun List<String>.toJsonArray(): JsonArray =
    JsonArray(map { JsonPrimitive(it) })
