/*
 * Reuses UIID30000Protocol's multi-switch handling unchanged, adding only its own tag.
 */
package com.galrenex.common.protocol.uiids

open class UIID30003Protocol : UIID30000Protocol() {

    companion object {
        const val TAG = "UIID30003Protocol"
    }
}
