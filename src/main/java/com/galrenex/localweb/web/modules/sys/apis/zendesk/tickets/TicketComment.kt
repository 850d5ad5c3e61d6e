/*
 * Holds the ticket's comment body and the upload strings sent with it.
 */
package com.galrenex.localweb.web.modules.sys.apis.zendesk.tickets

data class TicketComment(
    val body: String,
    val uploads: List<String>
)
