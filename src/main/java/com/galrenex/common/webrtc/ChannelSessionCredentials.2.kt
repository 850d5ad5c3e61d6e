package com.galrenex.common.webrtc

import com.amazonaws.auth.AWSSessionCredentials
import com.galrenex.common.webrtc.models.WebRtcModel

/**
 * Session credentials read from the channel's credential on every call, including the session
 * token.
 */
private class ChannelSessionCredentials (
    private val channel: WebRtcModel.Channel
) :AWSSessionCredentials{

    override fun getAWSAccessKeyId(): String? {
        return channel.credential.key
    }

    override fun getAWSSecretKey(): String? {
        return channel.credential.secret
    }

    override fun getSessionToken(): String? {
        return channel.credential.token
    }
}
