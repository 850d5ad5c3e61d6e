/*
 * ServiceHub forwards calls to an IServiceHub interface that registers named binders and looks
 * them up again, and it adds typed helpers for four fixed service names. The companion keeps one
 * shared instance. getInstance(context) binds to ServiceHubService under a mutex and caches the
 * proxy. The cache is cleared when the hub binder dies or release is called. Each lookup has two
 * forms: a direct one that returns whatever the hub holds now, and a suspending one that waits for
 * an async callback or for hub death, whichever comes first.
 */
package com.galrenex.common.service_manager

import android.content.Context
import android.content.Intent
import android.os.DeadObjectException
import android.os.IBinder
import android.os.RemoteException
import com.galrenex.common.log.Logger
import com.galrenex.common.model.IGetServiceCallback
import com.galrenex.common.model.IOnceServiceRegistryListener
import com.galrenex.common.model.IServiceRegistryListener
import com.galrenex.common.utils.IAwaitBinderServiceConnection
import com.galrenex.common.utils.createServiceInstance
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class ServiceHub(private val service: IServiceHub) {
    fun registerService(name: String, binder: IBinder) {
        service.registerService(name, binder)
    }

    fun unregisterService(name: String) {
        service.unregisterService(name)
    }

    fun getService(name: String): IBinder? {
        return service.getService(name)
    }

    /**
     * The timeout is only passed on to getServiceAsync, so this code does not enforce it. A death
     * recipient is linked to the hub binder so that, if the hub process dies while the caller
     * waits, the coroutine fails with DeadObjectException. Each callback path unlinks the
     * recipient and then checks isActive before resuming. Death, cancellation or an earlier
     * callback may already have completed the continuation, and a second resume would throw.
     */
    suspend fun getService(name: String, timeout: Long): IBinder = suspendCancellableCoroutine { cont ->
        val hubBinder = service.asBinder()
        val deathRecipient = object : IBinder.DeathRecipient {
            override fun binderDied() {
                if (cont.isActive) {
                    cont.resumeWithException(DeadObjectException())
                }
            }
        }
        // Cancellation unlinks the recipient so it does not stay attached to the hub binder after
        // the caller stops waiting.
        cont.invokeOnCancellation {
            hubBinder.unlinkToDeath(deathRecipient, 0)
        }
        try {
            // If the hub is already dead, linkToDeath throws. The caller then gets that
            // RemoteException, and the return skips getServiceAsync.
            hubBinder.linkToDeath(deathRecipient, 0)
        } catch (e: RemoteException) {
            cont.resumeWithException(e)
            return@suspendCancellableCoroutine
        }

        val callback = object : IGetServiceCallback.Stub() {
            override fun onResult(binder: IBinder) {
                Logger.d(TAG, "getService $name Success!")
                hubBinder.unlinkToDeath(deathRecipient, 0)
                if (cont.isActive) {
                    cont.resume(binder)
                }
            }

            override fun onFailed(reason: String) {
                hubBinder.unlinkToDeath(deathRecipient, 0)
                if (cont.isActive) {
                    cont.resumeWithException(Exception(reason))
                }
            }
        }

        // The request is sent only after the recipient is linked, so hub death during the call is
        // still reported.
        service.getServiceAsync(name, timeout, callback)
    }

    fun registerZigbeeProxyService(binder: IBinder) {
        Logger.i(TAG, "连接 $ZIGBEE_PROXY_SERVICE 服务")
        return registerService(ZIGBEE_PROXY_SERVICE, binder)
    }

    fun getZigbeeProxyService(): IZigbeeProxyService? {
        return try {
            // The standard AIDL asInterface returns null for a null binder, so an unregistered
            // name yields null. A RemoteException from the hub is logged and also turned into
            // null.
            IZigbeeProxyService.Stub.asInterface(getService(ZIGBEE_PROXY_SERVICE))
        } catch (e: Exception) {
            Logger.e(TAG, "getZigbeeProxyService Failed: $e")
            null
        }
    }

    /**
     * Any exception from the wait is logged and returned as null, such as DeadObjectException on
     * hub death or the hub's onFailed reason. Callers therefore cannot tell a failure from a
     * missing service.
     */
    suspend fun getZigbeeProxyServiceWithTimeout(timeout: Long = GET_SERVICE_TIMEOUT): IZigbeeProxyService? {
        return try {
            IZigbeeProxyService.Stub.asInterface(getService(ZIGBEE_PROXY_SERVICE, timeout))
        } catch (e: Exception) {
            Logger.e(TAG, "getZigbeeProxyServiceWithTimeout Failed: $e")
            null
        }
    }

    /**
     * This and the two methods after it repeat the Zigbee pattern for the BTHome name. The Matter
     * and WebSocket groups below do the same.
     */
    fun registerBTHomeProxyService(binder: IBinder) {
        Logger.i(TAG, "连接 $BT_HOME_PROXY_SERVICE 服务")
        return registerService(BT_HOME_PROXY_SERVICE, binder)
    }

    fun getBTHomeProxyService(): IBTHomeProxyService? {
        return try {
            IBTHomeProxyService.Stub.asInterface(getService(BT_HOME_PROXY_SERVICE))
        } catch (e: Exception) {
            Logger.e(TAG, "getBTHomeProxyService Failed: $e")
            null
        }
    }

    suspend fun getBTHomeProxyServiceWithTimeout(timeout: Long = GET_SERVICE_TIMEOUT): IBTHomeProxyService? {
        return try {
            IBTHomeProxyService.Stub.asInterface(getService(BT_HOME_PROXY_SERVICE, timeout))
        } catch (e: Exception) {
            Logger.e(TAG, "getBTHomeProxyServiceWithTimeout Failed: $e")
            null
        }
    }

    fun registerMatterBridgeService(binder: IBinder) {
        Logger.i(TAG, "连接 $MATTER_BRIDGE_SERVICE 服务")
        return registerService(MATTER_BRIDGE_SERVICE, binder)
    }

    fun getMatterBridgeService(): IMatterBridgeService? {
        return try {
            IMatterBridgeService.Stub.asInterface(getService(MATTER_BRIDGE_SERVICE))
        } catch (e: Exception) {
            Logger.e(TAG, "getMatterBridgeService Failed: $e")
            null
        }
    }

    suspend fun getMatterBridgeServiceWithTimeout(timeout: Long = GET_SERVICE_TIMEOUT): IMatterBridgeService? {
        return try {
            IMatterBridgeService.Stub.asInterface(getService(MATTER_BRIDGE_SERVICE, timeout))
        } catch (e: Exception) {
            Logger.e(TAG, "getMatterBridgeServiceWithTimeout Failed: $e")
            null
        }
    }

    fun registerWebSocketProxyService(binder: IBinder) {
        Logger.i(TAG, "连接 $WEBSOCKET_PROXY_SERVICE 服务")
        return registerService(WEBSOCKET_PROXY_SERVICE, binder)
    }

    fun getWebSocketProxyService(): IWebSocketProxyService? {
        return try {
            IWebSocketProxyService.Stub.asInterface(getService(WEBSOCKET_PROXY_SERVICE))
        } catch (e: Exception) {
            Logger.e(TAG, "getWebSocketProxyService Failed: $e")
            null
        }
    }

    suspend fun getWebSocketProxyServiceWithTimeout(timeout: Long = GET_SERVICE_TIMEOUT): IWebSocketProxyService? {
        return try {
            IWebSocketProxyService.Stub.asInterface(getService(WEBSOCKET_PROXY_SERVICE, timeout))
        } catch (e: Exception) {
            Logger.e(TAG, "getWebSocketProxyServiceWithTimeout Failed: $e")
            null
        }
    }

    /**
     * Listener calls go straight to the hub keyed by service name. When they fire is decided on
     * the hub side.
     */
    fun registerServiceRegistryListener(name: String, listener: IServiceRegistryListener) {
        service.registerServiceRegistryListener(name, listener)
    }

    fun unregisterServiceRegistryListener(name: String, listener: IServiceRegistryListener) {
        service.unregisterServiceRegistryListener(name, listener)
    }

    fun registerOnceServiceRegistryListener(name: String, listener: IOnceServiceRegistryListener) {
        service.registerOnceServiceRegistryListener(name, listener)
    }

    companion object {
        private const val TAG: String = "ServiceHub"

        const val ZIGBEE_PROXY_SERVICE: String = "ZigbeeProxyService"
        const val BT_HOME_PROXY_SERVICE: String = "BTHomeProxyService"
        const val MATTER_BRIDGE_SERVICE: String = "MatterBridgeService"
        const val WEBSOCKET_PROXY_SERVICE: String = "WebSocketProxyService"

        /**
         * The mutex makes concurrent first callers of getInstance(context) bind only once.
         */
        private val mutex = Mutex()
        /**
         * Volatile lets the lock-free read in getInstance see writes made on other threads,
         * including the null written by the binder-death callback.
         */
        @Volatile
        private var sharedInstance: ServiceHub? = null

        // 保存 ServiceHub 的 binding 信息，用于解绑
        private lateinit var conn: IAwaitBinderServiceConnection

        private const val GET_SERVICE_TIMEOUT: Long = 60_000L

        /**
         * This only starts ServiceHubService. It neither binds nor sets sharedInstance, so
         * getInstance() still returns null until getInstance(context) completes.
         */
        fun startService(context: Context) {
            val appCtx = context.applicationContext
            val intent = Intent(appCtx, ServiceHubService::class.java)
            Logger.d(TAG, "startServiceHubService... ")
            context.startService(intent)
        }

        /**
         * This returns the cached proxy without binding. It is null before the first
         * getInstance(context), after release, and after hub death.
         */
        fun getInstance(): ServiceHub? {
            return sharedInstance
        }

        // 连接 ServiceHubService 服务并获取实例
        suspend fun getInstance(context: Context): ServiceHub = sharedInstance ?: mutex.withLock {
            // The second check inside the lock lets callers that queued on the mutex reuse the
            // instance the first caller created.
            sharedInstance ?: create(context).also {
                sharedInstance = it
            }
        }

        /**
         * The death callback clears the cache, so the next getInstance(context) binds again rather
         * than returning a dead proxy.
         */
        private suspend fun create(context: Context): ServiceHub {
            val res = createServiceInstance<ServiceHub>(
                context,
                ServiceHubService::class.java,
                proxyFactory = {
                    ServiceHub(IServiceHub.Stub.asInterface(it))
                },
                binderDiedCallback = {
                    Logger.e(TAG, "ServiceHubService binder died")
                    sharedInstance = null
                }
            )
            // The connection is kept so that release can unbind it. Every create overwrites the
            // previous one.
            conn = res.connection

            return res.instance
        }

        fun release(context: Context) {
            Logger.i(TAG, " ServiceHub 销毁")
            // If create never ran, reading the lateinit conn throws. That exception is caught and
            // only logged, like a failed unbind. Either way the cache is then cleared.
            try {
                context.unbindService(conn)
            } catch (e: Exception) {
                Logger.i(TAG, " ServiceHub 解绑失败：$e")
            }
            sharedInstance = null
        }
    }
}
