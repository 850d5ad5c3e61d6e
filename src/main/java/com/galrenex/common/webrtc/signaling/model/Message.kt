package com.galrenex.common.webrtc.signaling.model

import android.util.Base64
import org.json.JSONObject
import org.webrtc.IceCandidate
import org.webrtc.SessionDescription

/**
 * A message sent on the signaling channel; messagePayload is Base64 of a JSON object.
 */
data class Message(
    val action: String,
    val recipientClientId: String?,
    val senderClientId: String?,
    val messagePayload: String,
) {
    fun toJson(): String = JSONObject().apply {
        put("action", action)
        if (!recipientClientId.isNullOrEmpty()) put("recipientClientId", recipientClientId)
        if (!senderClientId.isNullOrEmpty()) put("senderClientId", senderClientId)
        put("messagePayload", messagePayload)
    }.toString()

    companion object {
        private fun encode(json: JSONObject): String =
            Base64.encodeToString(json.toString().toByteArray(), Base64.NO_WRAP)

        private fun sdpPayload(type: String, sessionDescription: SessionDescription): String =
            encode(JSONObject().put("type", type).put("sdp", sessionDescription.description))

        fun createOfferMessage(sessionDescription: SessionDescription, clientId: String?): Message =
            Message("SDP_OFFER", "", clientId, sdpPayload("offer", sessionDescription))

        fun createAnswerMessage(sessionDescription: SessionDescription, master: Boolean, recipientClientId: String?): Message =
            Message("SDP_ANSWER", recipientClientId, if (master) "" else recipientClientId, sdpPayload("answer", sessionDescription))

        fun createIceCandidateMessage(iceCandidate: IceCandidate, clientId: String?): Message =
            createIceCandidateMessage(iceCandidate, null, clientId)

        fun createIceCandidateMessage(iceCandidate: IceCandidate, recipientClientId: String?, senderClientId: String?): Message {
            val payload = JSONObject()
                .put("candidate", iceCandidate.sdp)
                .put("sdpMid", iceCandidate.sdpMid)
                .put("sdpMLineIndex", iceCandidate.sdpMLineIndex)
            return Message("ICE_CANDIDATE", recipientClientId ?: "", senderClientId, encode(payload))
        }
    }
}
