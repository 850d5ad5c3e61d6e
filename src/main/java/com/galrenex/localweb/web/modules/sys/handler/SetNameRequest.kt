/*
 * Parsed set-name payload; name is nullable so SetNameHandler can reject a missing one with 10002.
 */
package com.galrenex.localweb.web.modules.sys.handler

data class SetNameRequest(
    val name: String?,
)
