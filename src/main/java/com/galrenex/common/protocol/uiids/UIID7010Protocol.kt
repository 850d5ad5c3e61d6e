package com.galrenex.common.protocol.uiids

import com.galrenex.common.protocol.functions.StatelessFunction

/**
 * UIID7010Protocol - stateless variant of UIID1, using "key" as its stateless parameter
 */
class UIID7010Protocol : UIID1Protocol(), StatelessFunction {
    /**
     * Only "key" is listed as stateless; every other behaviour comes from UIID1Protocol.
     */
    override val statelessParamKeys: List<String> = listOf("key")
}
