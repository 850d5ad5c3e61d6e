package com.galrenex.common.adapter

import com.galrenex.common.model.DndNotifyType
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

/**
 * DndNotifyType as its raw string; an unknown string reads as null.
 */
class DndNotifyTypeAdapter : JsonSerializer<DndNotifyType>, JsonDeserializer<DndNotifyType> {

    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): DndNotifyType? {
        // A missing or JSON-null value reads as null rather than failing in asString.
        if (json == null || json.isJsonNull) return null
        val raw = json.asString
        // Matches raw exactly and case-sensitively. An unknown string gives null, not an
        // exception.
        return DndNotifyType.entries.firstOrNull { it.raw == raw }
    }

    override fun serialize(
        src: DndNotifyType?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement {
        // Null is written as JSON null, so it reads back as null.
        return if (src == null) JsonNull.INSTANCE else JsonPrimitive(src.raw)
    }
}
