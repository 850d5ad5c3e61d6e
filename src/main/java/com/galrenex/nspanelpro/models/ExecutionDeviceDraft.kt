/*
 * Device choice being edited; it needs a non-empty device id, while the outlet is optional.
 */
package com.galrenex.nspanelpro.models

data class ExecutionDeviceDraft(
    val deviceId: String? = null,
    val outlet: Int? = null
) {
    val isComplete get() = !deviceId.isNullOrEmpty()
}
