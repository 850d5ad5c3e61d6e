/*
 * Gives a fixed name for uiid 174 or 177. Any other uiid gets device followed by the last four
 * characters of addr.
 */
package com.galrenex.localweb.web.modules.remote.protocol

object RemoteDeviceNameUtils {
    private val defaultNameMap = mapOf(
        174 to "R5",
        177 to "S-MATE"
    )

    fun getDefaultName(uiid: Int, addr: String): String {
        return defaultNameMap[uiid] ?: "device${addr.takeLast(4)}"
    }
}
