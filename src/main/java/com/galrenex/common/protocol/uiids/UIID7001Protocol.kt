/*
 * Reuses UIID 1770 protocol behaviour unchanged, adding no members of its own.
 */
package com.galrenex.common.protocol.uiids

class UIID7001Protocol : UIID1770Protocol() {
}
