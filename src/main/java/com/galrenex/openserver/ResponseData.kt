/*
 * Serializable response body carrying an error code, a string data map and a message.
 */
package com.galrenex.openserver

import kotlinx.serialization.Serializable

@Serializable
data class ResponseData(val error:Int, val data: Map<String, String>, val message: String)
