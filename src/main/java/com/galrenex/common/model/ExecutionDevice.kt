/*
 * Pairs a device id with an outlet number that may be null.
 */
package com.galrenex.common.model

data class ExecutionDevice(
    val deviceId: String,
    val outlet: Int?,
)
