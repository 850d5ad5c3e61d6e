/*
 * Binds an Android service on the IO dispatcher and turns its binder into a typed proxy. The
 * connection object completes a deferred when the system delivers the binder.
 * createServiceInstance binds, waits on that connection, and registers a death recipient that
 * logs, runs the caller's callback and unlinks itself. It then returns the connection and proxy
 * together so the caller keeps what it needs to unbind later.
 */
package com.galrenex.common.utils

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.IBinder
import com.galrenex.common.log.Logger
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.concurrent.CancellationException

private const val TAG = "ServiceUtils"

/**
 * 创建等待 Binder 服务连接
 */
fun createAwaitBinderServiceConnection() =
    object : IAwaitBinderServiceConnection {
        override val binderDeferred: CompletableDeferred<IBinder> = CompletableDeferred()
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            binderDeferred.complete(service)
        }

        override fun onServiceDisconnected(name: ComponentName) {
        }
    }

suspend fun <T> createServiceInstance(
    context: Context,
    serviceClass: Class<*>,
    proxyFactory: (IBinder) -> T,
    binderDiedCallback: () -> Unit,
): ServiceInstance<T> = withContext(Dispatchers.IO) {
    val connection = createAwaitBinderServiceConnection()
    val intent = Intent(context, serviceClass)
    // BIND_AUTO_CREATE starts the service if needed; a false result means no binding was made, so
    // there is nothing to unbind before throwing.
    val bindSuccess = context.bindService(intent, connection, Context.BIND_AUTO_CREATE)
    if (!bindSuccess) {
        throw IllegalStateException("Failed to bind $serviceClass")
    }
    val binder = try {
        connection.awaitBinder()
    } catch (e: CancellationException) {
        // Without this, cancelling the wait would leave the service bound.
        context.unbindService(connection)
        throw e
    }
    // lateinit lets the recipient refer to itself so it can unlink on death.
    lateinit var deathRecipient: IBinder.DeathRecipient
    deathRecipient = IBinder.DeathRecipient {
        Logger.e(TAG, "$serviceClass binder died")
        binderDiedCallback()
        try {
            binder.unlinkToDeath(deathRecipient, 0)
        } catch (e: Exception) {
            Logger.w(TAG, "unlinkToDeath failed: $e")
        }
    }
    binder.linkToDeath(deathRecipient, 0)
    val proxy = proxyFactory(binder)
    ServiceInstance(connection, proxy)
}
