/*
 * Gson helpers: toMap reads JSON text into an untyped map, and parsePayload turns such a map into
 * BTHomeDeviceInformation by writing it back to JSON and reading that, logging any failure and
 * returning null.
 */
package com.galrenex.bthome.util

import android.util.Log
import com.galrenex.common.service_manager.BTHomeDeviceInformation
import com.google.gson.Gson

internal object JsonExt {
    private val gson = Gson()

    fun toMap(json: String): Map<String, Any> {
        return gson.fromJson(json, Map::class.java) as Map<String, Any>
    }

    fun parsePayload(payload: Map<String, Any?>): BTHomeDeviceInformation? {
        return try {
            val json = Gson().toJson(payload)
            Gson().fromJson(json, BTHomeDeviceInformation::class.java)
        } catch (e: Exception) {
            Log.d("BTHomeDevicePayloadParse","parsePayload: $e")
            null
        }
    }
}
