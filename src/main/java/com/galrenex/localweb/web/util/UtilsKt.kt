/*
 * Logs an exception under a tag, which defaults to a method name read from the current stack
 * trace, then either rethrows it as IllegalStateException (tryOrError) or returns null (tryCatch);
 * cancelAll empties a job list.
 */
@file:JvmName("UtilsKt")

package com.galrenex.localweb.web.util

import com.galrenex.common.log.Logger
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.Job

/**
 * 安全包装，失败时记录日志并抛出带详细原因的异常
 */
inline fun <T> tryOrError(tag: String? = null, block: () -> T): T =
    try {
        block()
    } catch (e: Exception) {
        val tagStr = tag ?: Thread.currentThread().stackTrace[2].methodName
        val errorStr = e
        Logger.e(tagStr, "$tagStr Fail: $errorStr")
        error("$tagStr Fail: ${e.message}")
    }

/**
 * 捕获异常并返回null，避免外部捕获的异常打断程序运行
 */
inline fun <T : Any> tryCatch(tag: String? = null, block: () -> T?): T? =
    try {
        block()
    } catch (e: Exception) {
        val tagStr = tag ?: Thread.currentThread().stackTrace[2].methodName
        Logger.e(tagStr, "$tagStr Fail: $e")
        null
    }

fun CopyOnWriteArrayList<Job>.cancelAll() {
    this.forEach { it.cancel() }
    // The jobs are only asked to cancel and are not awaited before removal.
    this.clear()
}
