/*
 * Inherits all behavior from UIID154Protocol and only declares its own TAG constant.
 */
package com.galrenex.common.protocol.uiids

class UIID102Protocol : UIID154Protocol() {
    companion object {
        const val TAG = "UIID102Protocol"
    }
}
