/*
 * Holds three optional security-code strings, any of which may be null.
 */
package com.galrenex.localweb.web.modules.sys.handler

internal data class SecurityCodeRequest(
    val securityCode: String?,
    val disarmedSecurityCode: String?,
    val resetSecurityCode: String?
)
