/*
 * Holds CA, certificate and key file paths, each defaulting to "".
 */
package com.galrenex.syncdevicestoha.mqtt

data class TlsFiles(
    val caFile: String = "",
    val certFile: String = "",
    val keyFile: String = ""
)
