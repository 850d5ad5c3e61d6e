/*
 * The known template numbers; a payload whose number matches none is ignored.
 */
package com.galrenex.zigbee.business.api_proxy_reques

enum class ProxyTemplate(val value: Int) {
    PROXY_HTTP_2_WS(2)
}
