/*
 * Declares UIID7059Protocol as a subclass that adds nothing to UIID7049Protocol.
 */
package com.galrenex.common.protocol.uiids

class UIID7059Protocol : UIID7049Protocol()
