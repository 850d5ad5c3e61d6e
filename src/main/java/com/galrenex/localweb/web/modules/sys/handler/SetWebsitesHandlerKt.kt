/*
 * Builds a SetWebsitesRequest from the JSON data object, reading the websites field through
 * requireArrayOfMap.
 */
@file:JvmName("SetWebsitesHandlerKt")

package com.galrenex.localweb.web.modules.sys.handler

import com.galrenex.localweb.web.util.requireArrayOfMap
import kotlinx.serialization.json.JsonObject

internal fun JsonObject.toSetWebsitesRequest(): SetWebsitesRequest {
    return SetWebsitesRequest(
        websites = requireArrayOfMap("websites"),
    )
}
