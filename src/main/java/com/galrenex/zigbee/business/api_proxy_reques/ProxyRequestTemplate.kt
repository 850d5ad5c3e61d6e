/*
 * A sealed base for the typed template bodies inside APIProxyRequestPayload.
 */
package com.galrenex.zigbee.business.api_proxy_reques

sealed class ProxyRequestTemplate
