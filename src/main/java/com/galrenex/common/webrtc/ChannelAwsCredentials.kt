/*
 * Adapts a channel's credential to the AWS SDK credentials interface, reading its key and secret
 * again on every call.
 */
package com.galrenex.common.webrtc

import com.amazonaws.auth.AWSCredentials
import com.galrenex.common.webrtc.models.WebRtcModel

private class ChannelAwsCredentials(
    private val channel: WebRtcModel.Channel
) : AWSCredentials {

    override fun getAWSAccessKeyId(): String? {
        return channel.credential.key
    }

    override fun getAWSSecretKey(): String? {
        return channel.credential.secret
    }
}
