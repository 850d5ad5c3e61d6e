/*
 * Socket message holding a scan duration, which SocketHandler hands unchanged to onStartScan.
 */
package com.galrenex.bthome.model

data class StartScanMsg(
    val duration: Int
) : SocketMsg()
