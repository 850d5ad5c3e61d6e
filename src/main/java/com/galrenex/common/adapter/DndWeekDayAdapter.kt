package com.galrenex.common.adapter

import com.galrenex.common.model.DndWeekDay
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

/**
 * DndWeekDay as its number, 0 (Sunday) to 6 (Saturday); an unknown number reads as null.
 */
class DndWeekDayAdapter : JsonSerializer<DndWeekDay>, JsonDeserializer<DndWeekDay> {

    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): DndWeekDay? {
        if (json == null || json.isJsonNull) return null
        val value = json.asInt
        return DndWeekDay.entries.firstOrNull { it.value == value }
    }

    override fun serialize(
        src: DndWeekDay?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement {
        return if (src == null) JsonNull.INSTANCE else JsonPrimitive(src.value)
    }
}
