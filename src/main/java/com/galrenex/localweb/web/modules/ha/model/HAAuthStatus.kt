/*
 * Maps the shared AuthHAStatus values onto a local enum, and each constant carries a lowercase
 * protocol string.
 */
package com.galrenex.localweb.web.modules.ha.model

import com.galrenex.common.model.AuthHAStatus

internal enum class HAAuthStatus(val protocol: String) {
    Authorized("authorized"),

    Unauthorized("unauthorized"),

    Expired("expired"),
    ;


    companion object {
        fun fromAuthHAStatus(authHAStatus: AuthHAStatus):HAAuthStatus{
            return when(authHAStatus){
                AuthHAStatus.AUTHORIZED -> {
                    Authorized
                }
                AuthHAStatus.UNAUTHORIZED -> {
                    Unauthorized
                }
                // AUTHORIZATION_FAILED becomes Expired; with no else branch, this when compiles
                // only while these three cases cover AuthHAStatus.
                AuthHAStatus.AUTHORIZATION_FAILED -> {
                    Expired
                }
            }
        }
    }

}
