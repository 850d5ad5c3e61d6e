/*
 * Reply matched by id, with a numeric code and nullable data and message.
 */
package com.galrenex.synchatomatter.model

data class ResponseBody(
    val id: String,

    val code: Number,

    val data: Map<String, Any>?,

    val message: String?
)
