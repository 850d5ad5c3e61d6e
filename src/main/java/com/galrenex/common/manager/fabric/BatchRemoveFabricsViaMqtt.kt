/*
 * Removes several fabrics over MQTT at the same time and settles one promise with the combined
 * result. Each id gets its own async job, at most five run at once, and the promise resolves only
 * if every removal succeeds.
 */
package com.galrenex.common.manager.fabric

import com.galrenex.common.log.Logger
import com.galrenex.common.model.IPromiseCallback
import com.galrenex.common.utils.CoroutineScopeUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

private const val TAG = "FabricManagerService"

suspend fun runBatchRemoveFabricsViaMqtt(
    scope: CoroutineScope,
    binder: FabricManagerServiceBinder,
    fabricIds: List<String>,
    promise: IPromiseCallback
) {
    // With twelve ids, twelve jobs start, but only five hold a permit and run removeFabricViaMqtt
    // at any moment.
    val maxConcurrency = 5
    try {
        check(fabricIds.isNotEmpty()) { "fabricIds 为空" }

        val permits = Semaphore(maxConcurrency)
        val results = fabricIds.map { fabricId ->
            scope.async {
                permits.withPermit {
                    CoroutineScopeUtils.launchWithAwaitResult(this) { callback ->
                        binder.removeFabricViaMqtt(fabricId, callback)
                    }
                }
            }
        }.awaitAll()

        // An empty list, any false result or any thrown exception ends in onReject.
        check(results.all { it }) { "mqtt failed" }
        promise.onResolve()
    } catch (e: Exception) {
        Logger.e(TAG, "batchRemoveFabricsViaMqtt Failed: $e")
        promise.onReject()
    }
}
