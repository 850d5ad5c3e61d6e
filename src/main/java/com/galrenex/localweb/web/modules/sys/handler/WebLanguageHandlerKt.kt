/*
 * Maps the JSON data object to a WebLanguageRequest, reading the language field through
 * requireString.
 */
@file:JvmName("WebLanguageHandlerKt")

package com.galrenex.localweb.web.modules.sys.handler

import com.galrenex.localweb.web.util.requireString
import kotlinx.serialization.json.JsonObject

internal fun JsonObject.toWebLanguageRequest(): WebLanguageRequest {
    return WebLanguageRequest(
        language = requireString("language")
    )
}
