package com.galrenex.common.protocol.uiids

import android.util.Log

/**
 * Only channel 0 can report running, and only when both flags are true.
 */
fun isRunning(
    channel: Int,
    on: Boolean,
    isRunning: Boolean
): Boolean {
    Log.d("UIID7047Protocol", "getIsRunning: $on, $isRunning")
    return channel == 0 && on && isRunning
}
