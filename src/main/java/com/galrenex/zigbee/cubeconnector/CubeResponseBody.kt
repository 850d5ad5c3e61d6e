/*
 * Carries a reply: id, numeric code, plus nullable data and message.
 */
package com.galrenex.zigbee.cubeconnector

data class CubeResponseBody(val id: String, val code: Number, val data: Any?, val message: String?)
