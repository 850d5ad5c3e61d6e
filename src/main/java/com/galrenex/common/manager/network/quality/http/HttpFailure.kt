/*
 * Describes one HTTP failure; msg prefers causeMessage and falls back to message when it is null.
 */
package com.galrenex.common.manager.network.quality.http

data class HttpFailure(
    val type: String,
    val causeType: String?,
    val message: String?,
    val causeMessage: String?,
) {
    val msg: String?
        get() = causeMessage ?: message
}
