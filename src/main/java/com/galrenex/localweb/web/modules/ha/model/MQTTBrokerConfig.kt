/*
 * Serializable broker settings where only server is required; other fields default to empty
 * strings or false.
 */
package com.galrenex.localweb.web.modules.ha.model

import kotlinx.serialization.Serializable

@Serializable
data class MQTTBrokerConfig(
    val server: String,
    val username: String = "",
    val password: String = "",
    val authType: String = "",
    val authEnabled: Boolean = false,
    val enable: Boolean = false
)
