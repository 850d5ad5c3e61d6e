/*
 * Reuses UIID30001Protocol behaviour unchanged and only defines its own log tag.
 */
package com.galrenex.common.protocol.uiids

class UIID30009Protocol: UIID30001Protocol() {
    companion object {
        const val TAG = "UIID30009Protocol"
    }
}
