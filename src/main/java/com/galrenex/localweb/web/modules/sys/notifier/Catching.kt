package com.galrenex.localweb.web.modules.sys.notifier

import com.galrenex.common.log.Logger

/** Runs [block]; a failure is logged under [tag] instead of reaching the caller. */
internal inline fun catching(tag: String = "SysModule", block: () -> Unit) {
    try {
        block()
    } catch (e: Exception) {
        // Rethrown so that cancellation still stops the coroutine instead of being logged as a
        // failure.
        if (e is kotlinx.coroutines.CancellationException) throw e
        Logger.e(tag, "notify failed: $e")
    }
}
