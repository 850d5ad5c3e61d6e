/*
 * Holds one boolean flag, userInfo, describing a request projection.
 */
package com.galrenex.zigbee.business.api_proxy_reques

data class Projection(
    val userInfo: Boolean
)
