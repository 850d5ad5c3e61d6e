/*
 * Builds a LocalDisplayInfo from a Gson JSON object by reading five required fields through two
 * extension helpers and one optional field directly. The helpers turn an absent key into a
 * JsonParseException that names the field, so the caller can see which setting was missing. Only
 * useProximityWake may be absent, and it then becomes true.
 */
package com.galrenex.common.setting_config.deserializer

import com.galrenex.common.setting_config.data.LocalDisplayInfo
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import java.lang.reflect.Type

class LocalDisplayInfoDeserializer : JsonDeserializer<LocalDisplayInfo> {

    /**
     * Only an absent key makes get return null and reach the throw. A key that is present is
     * converted by Gson, and Gson's own exceptions replace this message.
     */
    private fun JsonElement.requireBoolean(name: String): Boolean {
        return this.asJsonObject.get(name)?.asBoolean
            ?: throw JsonParseException("Missing or invalid boolean field: $name")
    }

    private fun JsonElement.requireInt(name: String): Int {
        return this.asJsonObject.get(name)?.asInt
            ?: throw JsonParseException("Missing or invalid int field: $name")
    }

    override fun deserialize(
        json: JsonElement, typeOfT: Type, context: JsonDeserializationContext
    ): LocalDisplayInfo {
        val jsonObject = json.asJsonObject
        
        // The fields are read in this order, so when brightness and autoLockTime are both absent,
        // the error names brightness.
        val useAutomatic = json.requireBoolean("useAutomatic")
        val brightness = json.requireInt("brightness")
        val autoLockTime = json.requireInt("autoLockTime")
        val screenDirection = json.requireInt("screenDirection")
        val useScreenProtection = json.requireBoolean("useScreenProtection")
        // Optional field, defaults to true when absent
        val useProximityWake = jsonObject.get("useProximityWake")?.asBoolean ?: true
        
        return LocalDisplayInfo(
            useAutomatic = useAutomatic,
            brightness = brightness,
            autoLockTime = autoLockTime,
            screenDirection = screenDirection,
            useScreenProtection = useScreenProtection,
            useProximityWake = useProximityWake
        )
    }
}
