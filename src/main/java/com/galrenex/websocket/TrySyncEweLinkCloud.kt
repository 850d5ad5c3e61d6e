package com.galrenex.websocket

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Runs the block in a new coroutine of this scope.
fun CoroutineScope.trySyncEweLinkCloud(block: suspend () -> Unit) {
    // Failures in block are not caught here; they propagate to the scope.
    launch {
        block()
    }
}
