/*
 * Describes a call request: an id, a namespace, a function name and its parameter map.
 */
package com.galrenex.synchatomatter.model

data class RequestBody (

    val id: String,

    val namespace: String,

    val params: Map<String, Any>,

    val function: String
)
