/*
 * Serializable wrapper mapping each header name to a single string value.
 */
package com.galrenex.openserver

import kotlinx.serialization.Serializable

@Serializable
data class Headers(val headers: Map<String, String>)
