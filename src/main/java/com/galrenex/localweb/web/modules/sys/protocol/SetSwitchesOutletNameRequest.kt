package com.galrenex.localweb.web.modules.sys.protocol

/**
 * - switchesOutletName：map（key -> value）。这里用 Map<String, String> 动态键名。
 */
data class SetSwitchesOutletNameRequest(
    val switchesOutletName: Map<String, String>,
)
