/*
 * Exposes a credential's key, secret and token as AWS session credentials, logging each read under
 * one shared tag before returning that field.
 */
package com.galrenex.common.webrtc

import android.util.Log
import com.amazonaws.auth.AWSSessionCredentials
import com.galrenex.common.webrtc.models.WebRtcModel

internal class CredentialsSessionProvider(
    private val credential: WebRtcModel.Credential
) : AWSSessionCredentials {
    override fun getAWSAccessKeyId(): String? {
        Log.d(
            "WebRtcCompatibleListener",
            "getCredentialsProvider: 获取accessKeyID, key=${credential.key}"
        )
        return credential.key
    }

    override fun getAWSSecretKey(): String? {
        Log.d(
            "WebRtcCompatibleListener",
            "getCredentialsProvider: 获取SecretKey"
        )
        return credential.secret
    }

    /**
     * The token makes these session credentials rather than plain ones, and it comes from the same
     * credential object as the key and secret.
     */
    override fun getSessionToken(): String? {
        Log.d(
            "WebRtcCompatibleListener",
            "getCredentialsProvider: 获取SessionToken"
        )
        return credential.token
    }
}
