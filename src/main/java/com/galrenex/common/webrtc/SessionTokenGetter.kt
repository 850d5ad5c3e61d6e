/*
 * Function object that returns the session token of any AWS session credentials it is given.
 */
package com.galrenex.common.webrtc

import com.amazonaws.auth.AWSSessionCredentials

internal object SessionTokenGetter : (AWSSessionCredentials) -> String {
    override fun invoke(sessionCredentials: AWSSessionCredentials): String {
        return sessionCredentials.sessionToken
    }
}
