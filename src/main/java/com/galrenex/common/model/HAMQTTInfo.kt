/*
 * Builds MQTT broker settings from a JSON object, falling back to null when parsing fails.
 */
package com.galrenex.common.model

import android.util.Log
import org.json.JSONObject

data class HAMQTTInfo(
    val ip: String,
    val port: String,
    val user: String? = "",
    val password: String? = "",
    val authType: String,
    val authEnabled: Boolean,
    val mqttEnabled: Boolean
) {
    companion object {
        fun fromJson(json: JSONObject): HAMQTTInfo? {
            return try {
                // The ip, port, authType, authEnabled and mqttEnabled keys are required, and
                // getString or getBoolean throws if any is missing. The user and password keys are
                // optional and become "" when absent.
                HAMQTTInfo(
                    ip = json.getString("ip"),
                    port = json.getString("port"),
                    user = if (json.has("user")) json.getString("user") else "",
                    password = if (json.has("password")) json.getString("password") else "",
                    authType = json.getString("authType"),
                    authEnabled = json.getBoolean("authEnabled"),
                    mqttEnabled = json.getBoolean("mqttEnabled")
                )
            } catch (e: Exception) {
                // Parse failures are logged and return null instead of propagating, so callers
                // must handle null.
                Log.e("HAMQTTBrokerConfig", "Failed to parse MQTT config: ${e.message}")
                null
            }
        }
    }
}
