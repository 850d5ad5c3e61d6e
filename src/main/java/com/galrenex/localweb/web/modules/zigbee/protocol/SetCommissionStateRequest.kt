/*
 * Request body with one flag that turns commissioning on or off.
 */
package com.galrenex.localweb.web.modules.zigbee.protocol

data class SetCommissionStateRequest(val enable: Boolean)
