/*
 * Inherits everything from UIID30001Protocol and only adds its own log tag.
 */
package com.galrenex.common.protocol.uiids

class UIID30004Protocol : UIID30001Protocol(){
    companion object {
        const val TAG = "UIID30004Protocol"
    }


}
