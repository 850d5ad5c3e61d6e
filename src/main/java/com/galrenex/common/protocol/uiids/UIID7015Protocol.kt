/*
 * A protocol that reuses UIID1514Protocol unchanged apart from its own log tag.
 */
package com.galrenex.common.protocol.uiids

class UIID7015Protocol : UIID1514Protocol() {
    companion object {
        const val TAG = "UIID7015Protocol"
    }
}
