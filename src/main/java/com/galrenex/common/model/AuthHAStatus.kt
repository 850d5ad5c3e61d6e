/*
 * Maps integer authorization codes to states; any unknown code falls back to UNAUTHORIZED.
 */
package com.galrenex.common.model

enum class AuthHAStatus(val value: Int) {
    AUTHORIZED(0),
    UNAUTHORIZED(1),
    AUTHORIZATION_FAILED(2);

    companion object {
        fun fromValue(value: Int): AuthHAStatus {
            return entries.find { it.value == value } ?: UNAUTHORIZED
        }
    }
}
