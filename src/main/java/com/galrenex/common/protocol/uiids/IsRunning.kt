/*
 * Decides whether an irrigation channel counts as running for each of the two protocols, logging
 * the inputs first.
 */
package com.galrenex.common.protocol.uiids

import android.util.Log

fun isRunning(
    channel: Int,
    on: Boolean,
    isRunning: Boolean
): Boolean {
    Log.d("UIID7047Protocol", "getIsRunning: $on, $isRunning")
    // Only channel 0 can be running here, and any other channel gives false whatever the flags.
    return channel == 0 && on && isRunning
}

internal fun UIID7048Protocol.isRunning(
    irrigationSwitch: Boolean,
    irrigationState: Boolean,
    isConnected: Boolean,
    channel: Int
): Boolean {
    Log.d("UIID7048Protocol", "getIsRunning: $irrigationSwitch, $irrigationState, $isConnected")
    // Channel 0 needs the switch on and a connection, channel 1 needs the state set and a
    // connection, and any other channel gives false.
    return if (channel == 0) {
        irrigationSwitch && isConnected
    } else {
        channel == 1 && irrigationState && isConnected
    }
}
