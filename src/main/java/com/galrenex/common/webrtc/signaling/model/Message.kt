package com.galrenex.common.webrtc.signaling.model

import android.util.Base64
import org.json.JSONObject
import org.webrtc.IceCandidate
import org.webrtc.SessionDescription

/**
 * A message sent on the signaling channel; messagePayload is Base64 of a JSON object. A master
 * names the viewer it answers in recipientClientId; a viewer always talks to the master.
 */
data class Message(
    val action: String,
    val recipientClientId: String,
    val messagePayload: String,
) {
    /**
     * Builds the frame that SignalingServiceWebSocketClient sends as text.
     */
    fun toJson(): String = JSONObject().apply {
        put("action", action)
        // An empty recipient leaves the field out entirely, so the message carries no recipient.
        if (recipientClientId.isNotEmpty()) put("recipientClientId", recipientClientId)
        put("messagePayload", messagePayload)
    }.toString()

    companion object {
        // NO_WRAP keeps the Base64 as one line without line breaks.
        private fun encode(json: JSONObject): String =
            Base64.encodeToString(json.toString().toByteArray(), Base64.NO_WRAP)

        // The payload is {"type": "offer" or "answer", "sdp": ...}; Event reads the same "sdp"
        // field back.
        private fun sdpPayload(type: String, sessionDescription: SessionDescription): String =
            encode(JSONObject().put("type", type).put("sdp", sessionDescription.description))

        // The field names match those Event.parseIceCandidate reads: candidate, sdpMid,
        // sdpMLineIndex.
        private fun candidatePayload(iceCandidate: IceCandidate): String =
            encode(
                JSONObject()
                    .put("candidate", iceCandidate.sdp)
                    .put("sdpMid", iceCandidate.sdpMid)
                    .put("sdpMLineIndex", iceCandidate.sdpMLineIndex)
            )

        /** A viewer's offer; the viewer's own id is already in the signed uri. */
        fun createOfferMessage(sessionDescription: SessionDescription, clientId: String?): Message =
            Message("SDP_OFFER", "", sdpPayload("offer", sessionDescription))

        // Only a master names a recipient; a viewer's answer is sent with none, and a null
        // recipient becomes "" and is omitted.
        fun createAnswerMessage(sessionDescription: SessionDescription, master: Boolean, recipientClientId: String?): Message =
            Message("SDP_ANSWER", if (master) recipientClientId.orEmpty() else "", sdpPayload("answer", sessionDescription))

        /** A viewer's candidate, sent to the master. */
        fun createIceCandidateMessage(iceCandidate: IceCandidate, clientId: String?): Message =
            Message("ICE_CANDIDATE", "", candidatePayload(iceCandidate))

        /** A candidate addressed to recipientClientId (the viewer, when sent by a master). */
        fun createIceCandidateMessage(iceCandidate: IceCandidate, master: Boolean?, recipientClientId: String?): Message =
            Message("ICE_CANDIDATE", recipientClientId.orEmpty(), candidatePayload(iceCandidate))
    }
}
