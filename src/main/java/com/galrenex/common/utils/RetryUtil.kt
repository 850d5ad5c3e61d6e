/*
 * Retries suspending work in coroutines and logs each attempt. retry and retryWithProgress switch
 * to the given context and run the block up to maxAttempts times. Each outcome goes to onResult,
 * whose return value decides whether to keep going, and calculateBackoffDelay supplies a growing,
 * capped pause between attempts. retryWithProgress also reports a 1-based attempt number before
 * each try. retryOnException instead waits a fixed delay and reports only success or failure, and
 * all three rethrow cancellation rather than count it as a failed attempt.
 */
package com.galrenex.common.utils

import android.util.Log
import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

private const val TAG = "RetryUtil"

/**
 * 一个用于重试操作并在成功时处理结果的实用方法，包含4个参数。
 *
 * @param maxAttempts 最大尝试次数。
 * @param retryBlock 每次尝试调用的核心逻辑。
 * @param onResult 每次尝试后的回调。
 * @param coroutineContext 协程上下文。
 * @return 如果成功则返回结果，否则返回 null。
 */
suspend fun <T> retry(
    maxAttempts: Int,
    retryBlock: suspend () -> T,
    onResult: suspend (Int, T?, Exception?) -> Boolean,
    coroutineContext: CoroutineContext = Dispatchers.Default
): T? = withContext(coroutineContext) {
    // The counter is 0-based, and this value, not the 1-based number in the logs, is what onResult
    // receives.
    var attempt = 0
    // Holds the latest successful value across attempts, so a run that exhausts its attempts
    // returns the last success even if later attempts threw. It returns null if nothing succeeded
    // or maxAttempts is zero or less.
    var result: T? = null
    Log.d(TAG, "开始重试任务，最大重试次数: $maxAttempts")

    while (attempt < maxAttempts) {
        Log.d(TAG, "第 ${attempt + 1} 次尝试")
        
        var exception: Exception? = null
        var tempResult: T? = null
        
        try {
            // 尝试执行
            tempResult = retryBlock()
            
            // 保存成功结果
            result = tempResult
            
            Log.d(TAG, "第 ${attempt + 1} 次尝试成功，结果: $tempResult")
            
            // 操作成功，调用 onResult 回调
            val shouldContinue = onResult(attempt, tempResult, null)
            // Returning true after a success does not end the loop: the block runs again on the
            // next attempt, so onResult must return false to finish on success.
            if (!shouldContinue) {
                Log.d(TAG, "回调返回false，结束重试")
                return@withContext tempResult
            }
            
        } catch (e: CancellationException) {
            Log.w(TAG, "任务被取消", e)
            // Rethrown so cancellation ends the whole retry; otherwise the generic Exception catch
            // below would treat it as a failed attempt.
            throw e
        } catch (e: Exception) {
            exception = e
        }
        
        if (exception != null) {
            Log.e(TAG, "第 ${attempt + 1} 次尝试失败", exception)
            // 如果未成功，调用 onResult 并传递 null 结果和异常
            val shouldContinue = onResult(attempt, null, exception)
            if (!shouldContinue) {
                Log.d(TAG, "回调返回false，结束重试")
                // Returns null even if an earlier attempt had succeeded and set result.
                return@withContext null
            }
        }
        
        attempt++
        if (attempt < maxAttempts) {
            // Uses the already incremented counter, so the first pause is for attempt 1, and no
            // pause follows the final attempt.
            val delayTime = calculateBackoffDelay(attempt)
            Log.d(TAG, "等待 ${delayTime}ms 后进行下一次尝试")
            delay(delayTime)
        }
    }
    
    Log.d(TAG, "重试结束，最终结果: $result")
    result
}

/**
 * 一个用于重试操作并带进度回调的实用方法。
 *
 * @param maxAttempts 最大尝试次数。
 * @param retryBlock 每次尝试调用的核心逻辑。
 * @param onResult 每次尝试后的回调。
 * @param onAttempt 每次尝试开始前的回调，用于显示进度。
 * @param coroutineContext 协程上下文。
 * @return 如果成功则返回结果，否则返回 null。
 */
suspend fun <T> retryWithProgress(
    maxAttempts: Int,
    retryBlock: suspend () -> T,
    onResult: suspend (Int, T?, Exception?) -> Boolean,
    onAttempt: suspend (Int, Int) -> Unit = { _, _ -> },
    coroutineContext: CoroutineContext = Dispatchers.Default
): T? = withContext(coroutineContext) {
    var attempt = 0
    var result: T? = null
    Log.d(TAG, "开始带进度的重试任务，最大重试次数: $maxAttempts")

    while (attempt < maxAttempts) {
        // This 1-based number goes to onAttempt and the logs, while onResult below still gets the
        // 0-based attempt.
        val currentAttempt = attempt + 1
        Log.d(TAG, "第 ${currentAttempt} 次尝试")
        
        // 通知尝试开始，显示进度
        onAttempt(currentAttempt, maxAttempts)
        
        var exception: Exception? = null
        var tempResult: T? = null
        
        try {
            // 尝试执行
            tempResult = retryBlock()
            
            // 保存成功结果
            result = tempResult
            
            Log.d(TAG, "第 ${currentAttempt} 次尝试成功，结果: $tempResult")
            
            // 操作成功，调用 onResult 回调
            val shouldContinue = onResult(attempt, tempResult, null)
            if (!shouldContinue) {
                Log.d(TAG, "回调返回false，结束重试")
                return@withContext tempResult
            }
            
        } catch (e: CancellationException) {
            Log.w(TAG, "任务被取消", e)
            throw e
        } catch (e: Exception) {
            exception = e
        }
        
        if (exception != null) {
            Log.e(TAG, "第 ${currentAttempt} 次尝试失败", exception)
            // 如果未成功，调用 onResult 并传递 null 结果和异常
            val shouldContinue = onResult(attempt, null, exception)
            if (!shouldContinue) {
                Log.d(TAG, "回调返回false，结束重试")
                return@withContext null
            }
        }
        
        attempt++
        if (attempt < maxAttempts) {
            val delayTime = calculateBackoffDelay(attempt)
            Log.d(TAG, "等待 ${delayTime}ms 后进行下一次尝试")
            delay(delayTime)
        }
    }
    
    Log.d(TAG, "重试结束，最终结果: $result")
    result
}

/**
 * 在协程中执行业务逻辑，发生异常时进行重试。
 * 适用于仅关心“成功/失败”的场景。
 *
 * 默认：
 * 1. retry 3 次；
 * 2. 固定 1 秒间隔。
 */
suspend fun retryOnException(
    maxAttempts: Int = 3,
    delayMs: Long = 1000,
    tag: String = TAG,
    block: suspend () -> Unit
): Boolean {
    // Unlike retry, this counts from 1, waits a fixed delayMs, and stops at the first success. It
    // returns false without running block when maxAttempts is below 1.
    var attempt = 1
    while (attempt <= maxAttempts) {
        try {
            block()
            return true
        } catch (e: CancellationException) {
            throw e // ✅ 保持协程取消语义
        } catch (e: Exception) {
            Log.e(tag, "$tag 失败, 尝试=$attempt/$maxAttempts, $e")
            if (attempt >= maxAttempts) break
            delay(delayMs)
            attempt++
        }
    }
    Log.e(tag, "$tag 已达最大尝试次数，放弃")
    return false
}

/**
 * 计算指数退避延迟时间
 * @param attempt 当前是第几次重试
 * @return 延迟时间（毫秒）
 */
private fun calculateBackoffDelay(attempt: Int): Long {
    // 使用2的幂次方计算延迟时间，但设置上限
    val baseDelay = 100L // 基础延迟时间 (毫秒)
    val maxDelay = 5000L // 最大延迟时间 (毫秒)
    
    // 计算指数退避延迟
    val delay = (baseDelay * (1 shl attempt)).coerceAtMost(maxDelay)
    
    Log.v(TAG, "计算第 $attempt 次重试的延迟时间: $delay ms")
    return delay
}
