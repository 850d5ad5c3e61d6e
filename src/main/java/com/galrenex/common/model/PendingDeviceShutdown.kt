/*
 * Records a queued device shutdown, where id defaults to a random UUID and createdAt to the
 * current millis.
 */
package com.galrenex.common.model

import java.util.UUID

data class PendingDeviceShutdown(
    val id: String = UUID.randomUUID().toString(),
    val deviceId: String,
    val outlet: Int?,
    val reason: String,
    val relatedId: String,
    val createdAt: Long = System.currentTimeMillis()
)
