/*
 * Bridges coroutines and binder callback objects. launchWithDeathBinder runs a block on
 * Dispatchers.IO for as long as a remote binder lives, and returns a subscription whose destroy
 * cancels the job. launchWithPromise reports a Boolean block's outcome through onResolve or
 * onReject. launchWithAwaitResult does the reverse: it suspends until the callback it hands out is
 * resolved or rejected.
 */
package com.galrenex.common.utils

import android.os.IBinder
import com.galrenex.common.log.Logger
import com.galrenex.common.model.IPromiseCallback
import com.galrenex.common.model.ISubscribeCallback
import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

object CoroutineScopeUtils {
    private const val TAG = "CoroutineScopeUtils"

    fun launchWithDeathBinder(
        scope: CoroutineScope,
        binder: IBinder,
        block: suspend CoroutineScope.() -> Unit
    ): ISubscribeCallback {
        val job = scope.launch(Dispatchers.IO) {
            // When the remote process dies, this cancels the launched coroutine, so block stops at
            // its next suspension point.
            val deathRecipient = IBinder.DeathRecipient {
                Logger.i(TAG, "客户端死亡，自动取消 job")
                try {
                    this@launch.cancel()
                } catch (e: Exception) {
                    Logger.e(TAG, "协程取消失败: $e")
                }
            }

            // Linking happens inside the try, so a binder that is already dead fails here and is
            // logged; block never runs, and finally still tries to unlink.
            try {
                binder.linkToDeath(deathRecipient, 0)
                block()
            } catch (e: CancellationException) {
                Logger.i(TAG, "协程被取消")
            } catch (e: Exception) {
                Logger.e(TAG, "协程执行异常: $e")
            } finally {
                try {
                    Logger.i(TAG, "清理 deathRecipient")
                    binder.unlinkToDeath(deathRecipient, 0)
                } catch (e: Exception) {
                    Logger.e(TAG, "清理失败: $e")
                }
            }
        }

        return object : ISubscribeCallback.Stub() {
            override fun destroy() {
                job.cancel()
            }
        }
    }

    fun CoroutineScope.launchWithPromise(
        promise: IPromiseCallback,
        context: CoroutineContext = Dispatchers.IO,
        block: suspend CoroutineScope.() -> Boolean
    ) {
        this.launch(context) {
            try {
                val result = block()
                // A false result is thrown so that it takes the same reject path as a real
                // failure.
                if (result) {
                    promise.onResolve()
                } else {
                    throw IllegalStateException("期约任务执行结果为 false")
                }
            } catch (e: Exception) {
                Logger.e(TAG, "期约任务抛出异常：$e")
                promise.onReject()
            }
        }
    }

    suspend fun launchWithAwaitResult(scope: CoroutineScope, block: suspend (promise: IPromiseCallback) -> Unit): Boolean {
        val deferred = CompletableDeferred<Boolean>()
        val promise = object : IPromiseCallback.Stub() {
            override fun onResolve() {
                deferred.complete(true)
            }

            override fun onReject() {
                deferred.complete(false)
            }
        }

        // If block throws, rejecting here completes the deferred with false so that await cannot
        // hang; the first of onResolve or onReject wins.
        try {
            block(promise)
        } catch (e: Exception) {
            Logger.e(TAG, "任务执行异常：$e")
            promise.onReject()
        }

        return deferred.await()
    }

    /**
     * 协程内启动协程不必等待异步结果
     */
    fun launchWithoutAwaitResult(scope: CoroutineScope, block: (promise: IPromiseCallback) -> Unit) {
        // The callback ignores both outcomes, so block's result is dropped.
        scope.launch {
            val promise = object : IPromiseCallback.Stub() {
                override fun onResolve() {
                }

                override fun onReject() {
                }
            }

            block(promise)
        }
    }
}
