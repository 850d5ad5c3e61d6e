/*
 * Socket message carrying a device id and key, which SocketHandler passes to onAuth.
 */
package com.galrenex.bthome.model

data class AuthMsg(
    val id: String,
    val key: String
) : SocketMsg()
