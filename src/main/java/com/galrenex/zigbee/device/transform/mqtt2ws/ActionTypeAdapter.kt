package com.galrenex.zigbee.device.transform.mqtt2ws

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

class ActionTypeAdapter : TypeAdapter<ActionType>() {
    override fun write(out: JsonWriter, value: ActionType?) {
        if (value == null) {
            out.nullValue()
        } else {
            out.value(value.value)
        }
    }

    override fun read(reader: JsonReader): ActionType? {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull()
            return null
        }
        // Any non-null token is read as text, numbers included. What unrecognised text becomes is
        // up to ActionType.fromString.
        return ActionType.fromString(reader.nextString())
    }
}
