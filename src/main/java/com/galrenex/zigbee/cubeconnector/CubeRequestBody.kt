/*
 * Describes one call: id, namespace, function name and its parameters by name.
 */
package com.galrenex.zigbee.cubeconnector

data class CubeRequestBody(
    val id: String,
    val namespace: String,
    val params: Map<String, Any>,
    val function: String
)
