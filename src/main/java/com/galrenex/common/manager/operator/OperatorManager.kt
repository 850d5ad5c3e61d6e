/*
 * Gives callers one shared OperatorManager that forwards device status changes to a bound
 * OperatorManagerService through its IOperatorManager binder interface. getInstance first checks
 * the volatile instance without locking. It then checks again under a Mutex and builds the manager
 * through create. create binds the service with BIND_AUTO_CREATE and suspends until the binder
 * arrives. If the wait is cancelled, create unbinds the connection.
 */
package com.galrenex.common.manager.operator

import android.content.Context
import android.content.Intent
import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder
import com.galrenex.common.model.IPromiseCallback
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.util.concurrent.CancellationException

class OperatorManager(private val service: IOperatorManager) {
    fun changeDeviceStatus(deviceId: String, newStatus: Map<*, *>, promise: IPromiseCallback) {
        service.changeDeviceStatus(deviceId, newStatus, promise)
    }

    companion object {
        @Volatile
        private var instance: OperatorManager? = null
        private val lock = Mutex()

        /**
         * The second check under the lock stops two concurrent first callers from each binding the
         * service and creating separate managers.
         */
        suspend fun getInstance(context: Context): OperatorManager {
            instance?.let { return it }
            return lock.withLock {
                instance?.let { return@withLock it }
                instance = create(context)
                instance!!
            }
        }

        private suspend fun create(context: Context): OperatorManager {
            val intent = Intent(context, OperatorManagerService::class.java)
            val conn = object : ServiceConnection {
                // Completed once by onServiceConnected; any later completion of a
                // CompletableDeferred is ignored.
                val binderDeferred = CompletableDeferred<IBinder>()

                override fun onServiceConnected(name: ComponentName, service: IBinder) {
                    binderDeferred.complete(service)
                }

                override fun onServiceDisconnected(name: ComponentName) {
                    // ignore
                }

                suspend fun awaitBinder(): IBinder {
                    return binderDeferred.await()
                }
            }
            // A false result means no connection callback will come, so throwing here avoids
            // awaiting a deferred that would never complete.
            if (!context.bindService(intent, conn, Context.BIND_AUTO_CREATE)) {
                throw IllegalStateException("Failed to bind OperatorManagerService")
            }
            val binder = try {
                conn.awaitBinder()
            } catch (e: CancellationException) {
                context.unbindService(conn)
                throw e
            }
            val manager = IOperatorManager.Stub.asInterface(binder)
            return OperatorManager(manager)
        }
    }
}
