/*
 * Result of a device sync; failedIds is nullable, so readers must handle null.
 */
package com.galrenex.synchatomatter.model

data class SyncDeviceResult(
    val failedIds: List<String>?
)
