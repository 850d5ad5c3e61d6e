/*
 * Carries whether a custom domain is enabled, plus the domain, which may be null.
 */
package com.galrenex.localweb.web.modules.sys.protocol

data class SetCustomDomainRequest(
    val enable: Boolean,
    val domain: String?,
)
