/*
 * Holds the data shapes for WebRTC signalling: channels with their endpoints and credentials as
 * read from JSON, connection stats, call states, and the tags that mark custom lines in offer and
 * answer SDP.
 */
package com.galrenex.common.webrtc.models

import android.util.Log
import com.google.gson.annotations.SerializedName

class WebRtcModel {
    data class Channel(
        val deviceid: String,
        val arn: String,
        val region: String,
        val endpoints: List<Endpoint>,
        val credential: Credential,
        val nonce: String?,
    ) {
        /**
         * Scans the endpoints in order and returns the first whose Protocol exactly equals
         * protocolType, so the match is case-sensitive. Each endpoint checked is logged. It
         * returns null when the list is empty or nothing matches.
         */
        fun getFirstEndpoint(protocolType: String): Endpoint? {
            endpoints.forEach {
                Log.d("WebRtcService", "it.Protocol=${it.Protocol} protocolType=${protocolType}")
                if (it.Protocol == protocolType) {
                    return it
                }
            }
            return null
        }
    }
    data class Credential(
        val key: String,
        val secret: String,
        val token: String,
        val expire: Long,
    )
    data class Endpoint(
        val Protocol: String,
        @SerializedName("ResourceEndpoint") val resourceEndpoint: String,
    )
    data class RtcStats(
        val bytesReceived: Long = 0, // Controller 接收到的字节数
        val framesReceived: Long = 0, // Controller 接收到的帧数
        val packetsLost: Long = 0, // Controller 丢失的包数
        val roundTripTime: Double = 0.0, // Controller 与 Respondent 之间的网络传输延迟
    )
    enum class CallingStatus {
        Calling, Connecting, InCalled, Busy, Cancel, Failed
    }

    companion object {
        const val APP_FROM_TAG = "eWeLinkApp"

        /**
         * Each tag is the start of an SDP attribute line, and the value follows the equals sign.
         */
        const val OFFER_CUSTOM_DATA_TAG = "a=ck-options:call-request="
        const val OFFER_CUSTOM_DEVICE_ID_DATA_TAG = "a=ck-options:call-id="
        const val ANSWER_CUSTOM_RESPONSE_TAG = "a=ck-options:call-response="
    }
}
