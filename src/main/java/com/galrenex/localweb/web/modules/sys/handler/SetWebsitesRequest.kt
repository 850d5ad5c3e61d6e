/*
 * Holds the parsed websites list; a null list makes the handler return fail(10002).
 */
package com.galrenex.localweb.web.modules.sys.handler

data class SetWebsitesRequest(
    val websites: List<Map<String, Any?>>?
)
