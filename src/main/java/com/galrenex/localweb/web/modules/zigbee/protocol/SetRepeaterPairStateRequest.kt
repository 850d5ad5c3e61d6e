/*
 * Request body with one flag that turns repeater pairing on or off.
 */
package com.galrenex.localweb.web.modules.zigbee.protocol

data class SetRepeaterPairStateRequest(val enable: Boolean)
