/*
 * Maps LocalTime to and from a JSON string in 24-hour HH:mm form, such as 07:05 or 23:30.
 */
package com.galrenex.common.adapter

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeParseException

class LocalTimeTypeAdapter : JsonSerializer<LocalTime>, JsonDeserializer<LocalTime> {

    /**
     * Seconds are neither written nor accepted, so 07:05:30 is written as 07:05, and reading the
     * text 07:05:30 fails and yields null.
     */
    private val formatter = DateTimeFormatter.ofPattern("HH:mm")

    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): LocalTime? {
        // A JSON null or absent element reads as null instead of throwing.
        if (json == null || json.isJsonNull) return null

        val timeString = json.asString
        // Blank text and text that does not match two-digit HH:mm, such as 7:5, also become null
        // rather than an exception.
        return if (timeString.isBlank()) null else try {
            LocalTime.parse(timeString, formatter)
        } catch (e: DateTimeParseException) {
            null
        }
    }

    override fun serialize(
        src: LocalTime?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement {
        // A null time is written as JSON null.
        return if (src == null) {
            JsonNull.INSTANCE
        } else {
            JsonPrimitive(src.format(formatter))
        }
    }
}
