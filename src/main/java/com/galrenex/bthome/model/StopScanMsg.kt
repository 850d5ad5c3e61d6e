/*
 * Singleton message with no data; SocketHandler matches it and calls onStopScan.
 */
package com.galrenex.bthome.model

object StopScanMsg : SocketMsg()
