/*
 * Socket message naming one device id, which SocketHandler forwards to onRemove.
 */
package com.galrenex.bthome.model

data class RemoveMsg(
    val id: String
) : SocketMsg()
