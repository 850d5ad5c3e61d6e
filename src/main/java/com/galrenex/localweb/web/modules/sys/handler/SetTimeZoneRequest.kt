/*
 * Holds the parsed time-zone request; SetTimeZoneHandler rejects a null timeZone.
 */
package com.galrenex.localweb.web.modules.sys.handler

data class SetTimeZoneRequest(
    val timeZone: String?,
)
