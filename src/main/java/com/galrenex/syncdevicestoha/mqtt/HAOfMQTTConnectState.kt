/*
 * Pairs an integer connection state with an integer reason code.
 */
package com.galrenex.syncdevicestoha.mqtt

data class HAOfMQTTConnectState (val state: Int, val reason: Int)
