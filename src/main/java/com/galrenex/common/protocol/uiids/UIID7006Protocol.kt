/*
 * Adds only a TAG constant to the UIID 1514 protocol behaviour.
 */
package com.galrenex.common.protocol.uiids

class UIID7006Protocol : UIID1514Protocol() {
    companion object{
        const val TAG = "UIID7006Protocol"
    }
}
