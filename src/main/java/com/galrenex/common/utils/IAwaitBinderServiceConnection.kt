package com.galrenex.common.utils

import android.content.ServiceConnection
import android.os.IBinder
import kotlinx.coroutines.CompletableDeferred

interface IAwaitBinderServiceConnection : ServiceConnection {
    val binderDeferred: CompletableDeferred<IBinder?>
        get() = CompletableDeferred()

    /**
     * Suspends until binderDeferred completes; the result may be null.
     */
    suspend fun awaitBinder(): IBinder? {
        return binderDeferred.await()
    }
}
