/*
 * Holds whether pairing should be turned on or off.
 */
package com.galrenex.localweb.web.modules.remote.protocol

data class SetPairingStateRequest(
    val enable: Boolean
)
