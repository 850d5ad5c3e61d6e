/*
 * Pairs a custom field id with an optional value, which is null when omitted.
 */
package com.galrenex.localweb.web.modules.sys.apis.zendesk.tickets

data class CustomField(
    val id: Long,
    val value: String? = null
)
