/*
 * The top-level upload payload: the isNow flag and the list of entries.
 */
package com.galrenex.common.manager.security.api.device_history

data class UploadSecurityLogRequestBody(
    val isNow: Boolean,
    val historyList: List<SecurityLog>
)
