/*
 * Holds the four eWelink login fields, each of which may be null.
 */
package com.galrenex.localweb.web.modules.ewelink.handler

data class LoginRequest(
    val account: String?,
    val password: String?,
    val countryCode: String?,
    val region: String?
)
