/*
 * ServiceConnection that hands its IBinder to coroutines through a CompletableDeferred;
 * awaitBinder throws if that deferred is cancelled or completed exceptionally.
 */
package com.galrenex.common.utils

import android.content.ServiceConnection
import android.os.IBinder
import kotlinx.coroutines.CompletableDeferred

interface IAwaitBinderServiceConnection : ServiceConnection {
    val binderDeferred: CompletableDeferred<IBinder>

    /**
     * Suspends until binderDeferred completes.
     */
    suspend fun awaitBinder(): IBinder {
        return binderDeferred.await()
    }
}
