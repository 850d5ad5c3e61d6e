package com.galrenex.common.webrtc

import com.amazonaws.auth.AWSSessionCredentials

/**
 * Function object that reads the session token, which may be null.
 */
object SessionTokenGetter : Function1<AWSSessionCredentials, String?> {
    override fun invoke(awsSessionCredentials: AWSSessionCredentials): String? {
        return awsSessionCredentials.sessionToken
    }
}
