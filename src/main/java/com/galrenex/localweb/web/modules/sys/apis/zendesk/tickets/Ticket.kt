/*
 * Ticket payload; Gson writes customFields under the key custom_fields, and every other key keeps
 * its property name.
 */
package com.galrenex.localweb.web.modules.sys.apis.zendesk.tickets

import com.google.gson.annotations.SerializedName

data class Ticket(
    val comment: TicketComment,
    val subject: String,
    val requester: Requester,
    val tags: List<String>,
    @SerializedName("custom_fields") val customFields: List<CustomField>
)
