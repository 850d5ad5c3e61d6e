/*
 * Serializable value with an address, port, protocol and redirect settings, all required strings.
 */
package com.galrenex.localweb.web.modules.ha.model

import kotlinx.serialization.Serializable

@Serializable
data class AuthConfig(val address: String,
                      val port: String,
                      val protocol: String,
                      val redirectHost: String,
                      val redirectUri: String)
