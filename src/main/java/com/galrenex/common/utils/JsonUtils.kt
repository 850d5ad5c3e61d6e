/*
 * Turns org.json objects and arrays into Kotlin maps and lists, recursing into nested values, and
 * builds a Gson that parses untyped numbers as Long or Double.
 */
package com.galrenex.common.utils

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.ToNumberPolicy
import org.json.JSONArray
import org.json.JSONObject

object JsonUtils {

    /** Convert JSONObject to MAP.  */
    fun JSONObject.toMap(): Map<String, Any?> {
        val map = mutableMapOf<String, Any?>()
        val keys: Iterator<String> = this.keys()

        while (keys.hasNext()) {
            val key = keys.next()

            // Only nested objects and arrays are converted; other values, including
            // JSONObject.NULL for JSON null, are kept unchanged.
            var value: Any? = this[key]
            if (value is JSONObject) {
                value = value.toMap()
            } else if (value is JSONArray) {
                value = value.toList()
            }
            map[key] = value
        }
        return map
    }

    /** Convert JSONArray to LIST.  */
    fun JSONArray.toList(): List<Any> {
        val list = mutableListOf<Any>()

        for (i in 0 until this.length()) {
            var value: Any? = this[i]
            if (value is JSONObject) {
                value = value.toMap()
            } else if (value is JSONArray) {
                value = value.toList()
            }
            // JSON null arrives as JSONObject.NULL, not Kotlin null, so elements here are
            // non-null.
            list.add(value!!)
        }

        return list
    }

    fun createGsonWithJsonObjectBehavior(): Gson {
        // With LONG_OR_DOUBLE, an untyped 5 parses as Long 5 and 5.5 as Double 5.5, where Gson's
        // default would give 5.0.
        return GsonBuilder()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
            .setNumberToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
            .create()
    }
}
