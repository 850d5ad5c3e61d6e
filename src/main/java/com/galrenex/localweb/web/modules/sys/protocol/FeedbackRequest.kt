/*
 * Carries a feedback submission's contact details, description, optional attachments and localLogs
 * flag.
 */
package com.galrenex.localweb.web.modules.sys.protocol

data class FeedbackRequest(
    val name: String,
    val email: String,
    val description: String,
    val attachments: List<String>? = null,
    val localLogs: Boolean,
)
