/*
 * Holds a plain list of the ids whose sync failed.
 */
package com.galrenex.syncdevicestoha.mqtt

data class DeviceSyncResultPayload(val failedIds: List<String>)
