/*
 * Exposes a channel's credential key, secret and token as AWS session credentials, reading the
 * channel's credential again on every getter call.
 */
package com.galrenex.common.webrtc

import com.amazonaws.auth.AWSSessionCredentials
import com.galrenex.common.webrtc.models.WebRtcModel

internal class ChannelSessionCredentials(
    private val channel: WebRtcModel.Channel
) : AWSSessionCredentials {
    override fun getAWSAccessKeyId(): String = channel.credential.key
    override fun getAWSSecretKey(): String = channel.credential.secret
    override fun getSessionToken(): String = channel.credential.token
}
