/*
 * A parsed proxy request; templateType() looks up its number among the ProxyTemplate entries.
 */
package com.galrenex.zigbee.business.api_proxy_reques

data class APIProxyRequestPayload(
    val template: Int,
    val templateBody: ProxyRequestTemplate,
) {
    fun templateType(): ProxyTemplate? =
        ProxyTemplate.entries.firstOrNull { it.value == this.template }
}
