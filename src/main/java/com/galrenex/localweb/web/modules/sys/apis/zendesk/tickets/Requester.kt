/*
 * Name and email of the requester nested inside a ticket; neither may be null.
 */
package com.galrenex.localweb.web.modules.sys.apis.zendesk.tickets

data class Requester(
    val name: String,
    val email: String
)
