package com.galrenex.common.utils

import com.google.gson.Gson

object MapUtils {

    /**
     * One Gson instance serves every toType call.
     */
    private val gson = Gson()

    /**
     * @throws IllegalArgumentException when the key is missing
     */
    fun checkKeyExists(map: Map<String, *>, key: String) {
        // A key that is present with a null value passes.
        if (!map.containsKey(key)) {
            throw IllegalArgumentException("missing key: $key")
        }
    }

    /**
     * null when the value is not a map or one of its keys is not a String
     */
    @Suppress("UNCHECKED_CAST")
    fun safeCastToMapStringAny(value: Any?): Map<String, Any>? {
        if (value !is Map<*, *>) return null
        // Only the keys are checked, never the values, so null values can still sit behind the Any
        // type.
        if (value.keys.any { it !is String }) return null
        return value as Map<String, Any>
    }

    /**
     * Same checks as safeCastToMapStringAny; only the declared value type differs, admitting
     * nulls.
     */
    @Suppress("UNCHECKED_CAST")
    fun safeCastToMapStringAnyOrNull(value: Any?): Map<String, Any?>? {
        if (value !is Map<*, *>) return null
        if (value.keys.any { it !is String }) return null
        return value as Map<String, Any?>
    }

    /**
     * Gives null both when value is not a map and when the key is absent, so a missing key and a
     * stored null look the same.
     */
    fun getPropertyValue(value: Any?, key: String): Any? = (value as? Map<*, *>)?.get(key)

    fun getMapKeys(value: Any?): Collection<*>? = (value as? Map<*, *>)?.keys

    /**
     * Converts a map (or any JSON-able value) to the given type; null on failure
     */
    fun <T> toType(value: Any?, clazz: Class<T>): T? {
        // A null input gives null without calling Gson.
        if (value == null) return null
        return try {
            // Serializes then parses back, so any Gson error, such as a shape that does not fit
            // clazz, yields null.
            gson.fromJson(gson.toJson(value), clazz)
        } catch (e: Exception) {
            null
        }
    }
}
