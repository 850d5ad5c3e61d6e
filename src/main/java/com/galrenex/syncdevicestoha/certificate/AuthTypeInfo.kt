package com.galrenex.syncdevicestoha.certificate

/**
 * 证书类型信息
 */
data class AuthTypeInfo(
    val caCrtName: String = "",
    val clientCrtName: String = "",
    val clientKeyName: String = ""
)
