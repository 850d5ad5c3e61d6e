/*
 * Immutable snapshot of the network state that NetworkManager builds from the active network and
 * hands to each listener.
 */
package com.galrenex.common.lan.net

data class NetworkInfo(
    val isConnected: Boolean,
    val type: NetworkType,
    val ipAddress: String?,
    val ssid: String?, // wifi ssid，android 11 版本之前可以直接获取，之后可能返回 null
    val isMetered: Boolean
)
