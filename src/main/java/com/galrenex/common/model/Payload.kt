/*
 * Holds a nullable type, id, screen name and an untyped outlet value.
 */
package com.galrenex.common.model

data class Payload(val type: String?, val id: String?, val screenName: String?, val outlet: Any?)
