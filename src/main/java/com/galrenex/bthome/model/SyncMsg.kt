/*
 * Socket message that pairs a sequence string with device ids, both forwarded to onSync.
 */
package com.galrenex.bthome.model

data class SyncMsg(
    val sequence: String,
    val ids: List<String>
) : SocketMsg()
