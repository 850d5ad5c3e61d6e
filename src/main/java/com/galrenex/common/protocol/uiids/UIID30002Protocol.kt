/*
 * Adds only its own log tag; all behaviour comes from BaseProtocol.
 */
package com.galrenex.common.protocol.uiids

class UIID30002Protocol : BaseProtocol() {
    companion object {
        const val TAG = "UIID30002Protocol"
    }
}
