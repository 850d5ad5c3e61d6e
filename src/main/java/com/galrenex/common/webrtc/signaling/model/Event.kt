package com.galrenex.common.webrtc.signaling.model

import android.util.Base64
import org.json.JSONObject
import org.webrtc.IceCandidate

/**
 * A message received from the signaling channel; messagePayload is Base64 of a JSON object.
 */
data class Event(
    val senderClientId: String,
    val messageType: String,
    val messagePayload: String,
    val statusCode: String? = null,
    val body: String? = null,
) {
    companion object {
        /**
         * Missing id, type or payload fields become empty strings; text that is not a JSON object
         * throws JSONException.
         */
        fun fromJson(text: String): Event {
            val json = JSONObject(text)
            // Only status messages carry statusResponse; without it statusCode and body stay null.
            val status = json.optJSONObject("statusResponse")
            return Event(
                json.optString("senderClientId", ""),
                json.optString("messageType", ""),
                json.optString("messagePayload", ""),
                status?.optString("statusCode"),
                status?.optString("description"),
            )
        }

        /**
         * Throws when the payload is not Base64 or not JSON; parseOfferEvent and parseSdpEvent let
         * that propagate.
         */
        private fun decodePayload(event: Event): JSONObject =
            JSONObject(String(Base64.decode(event.messagePayload, Base64.DEFAULT)))

        fun parseOfferEvent(event: Event): String = decodePayload(event).optString("sdp", "")

        fun parseSdpEvent(event: Event): String = decodePayload(event).optString("sdp", "")

        fun parseIceCandidate(event: Event?): IceCandidate? {
            if (event == null || event.messagePayload.isEmpty()) return null
            // A bad payload gives null here instead of throwing.
            val json = runCatching { decodePayload(event) }.getOrNull() ?: return null
            val candidate = json.optString("candidate", "")
            if (candidate.isEmpty()) return null
            // A missing sdpMid becomes "" and a missing sdpMLineIndex 0.
            return IceCandidate(json.optString("sdpMid", ""), json.optInt("sdpMLineIndex", 0), candidate)
        }
    }
}
