/*
 * Behaves as UIID20002Protocol for the given size, adding "localKeyPass" as its one stateless
 * parameter key.
 */
package com.galrenex.common.protocol.uiids

import com.galrenex.common.protocol.functions.StatelessFunction

class UIID7029Protocol(
    size: Int
) : UIID20002Protocol(size), StatelessFunction {
    /**
     * 无状态参数键列表。
     */
    override val statelessParamKeys = listOf(
        "localKeyPass"
    )
}
