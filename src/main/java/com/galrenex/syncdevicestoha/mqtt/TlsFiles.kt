package com.galrenex.syncdevicestoha.mqtt

/**
 * Each file field defaults to empty, meaning that file was not supplied.
 */
data class TlsFiles(
    val ca: String = "",
    val clientCert: String = "",
    val clientKey: String = ""
)
