/*
 * Carries the requested language; a null language makes the handler return fail(10002).
 */
package com.galrenex.localweb.web.modules.sys.handler

data class WebLanguageRequest(
    val language: String?
) {
}
