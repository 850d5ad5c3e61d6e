/*
 * Adapts a channel's credential key and secret into the AWS SDK's long-term credentials interface,
 * with no session token.
 */
package com.galrenex.common.webrtc

import com.amazonaws.auth.AWSCredentials
import com.galrenex.common.webrtc.models.WebRtcModel

private class ChannelCredentials(private val channel: WebRtcModel.Channel): AWSCredentials {
    override fun getAWSAccessKeyId(): String {
        return channel.credential.key
    }
    override fun getAWSSecretKey(): String {
        return channel.credential.secret
    }
}
