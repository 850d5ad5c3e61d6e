package com.galrenex.nspanelpro.ui.toplayer.settingsFragment

import com.galrenex.common.log.Logger

/**
 * 执行 block，异常只记录日志
 */
internal inline fun catchError(block: () -> Unit) {
    try {
        block()
    } catch (e: Exception) {
        Logger.e("catchError", "catch error: $e")
    }
}

/**
 * 执行 block，失败时交给 onFailure 处理
 */
internal inline fun safeRun(block: () -> Unit): SafeRunResult =
    SafeRunResult(runCatching(block).exceptionOrNull())

internal class SafeRunResult(val error: Throwable?) {
    inline infix fun onFailure(action: (Throwable) -> Unit) {
        error?.let(action)
    }
}
