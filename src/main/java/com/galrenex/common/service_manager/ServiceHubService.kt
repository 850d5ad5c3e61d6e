/*
 * Runs a bound Android service that keeps a registry mapping string names to IBinder objects, so
 * clients can look them up directly, wait for them with a timeout, or subscribe to registration
 * events. All logic sits in the Stub returned from onBind. Registering replaces any earlier entry,
 * links a death recipient and then notifies persistent listeners and drains one-shot listeners.
 * Removal, whether explicit, through binder death or in onDestroy, sends onUnregistered. The three
 * maps are shared state, and each is guarded by synchronizing on the map itself.
 */
package com.galrenex.common.service_manager

import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.os.IInterface
import android.os.RemoteCallbackList
import android.os.RemoteException
import android.util.Log
import com.galrenex.common.log.Logger
import com.galrenex.common.model.IGetServiceCallback
import com.galrenex.common.model.IOnceServiceRegistryListener
import com.galrenex.common.model.IServiceRegistryListener
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeout

class ServiceHubService : Service() {

    companion object {
        private const val TAG = "ServiceHubService"
    }

    /**
     * SupervisorJob keeps one failed getServiceAsync wait from cancelling the others, and Default
     * keeps the waiting off binder threads.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /**
     * Holds at most one entry per name; a later registration replaces the earlier one.
     */
    private val serviceWrapperMap = mutableMapOf<String, ServiceWrapper>()
    private val serviceRegistryListenerMap = mutableMapOf<String, RemoteCallbackList<IServiceRegistryListener>>()
    /**
     * Lists here are removed on the first registration of their name, so each listener is called
     * at most once.
     */
    private val onceServiceRegistryListenerMap = mutableMapOf<String, RemoteCallbackList<IOnceServiceRegistryListener>>()

    private val binder = object : IServiceHub.Stub() {

        // Calling unregisterService first unlinks the old death recipient and emits onUnregistered
        // before the new binder is stored. The nested lock succeeds because synchronized is
        // reentrant.
        override fun registerService(name: String, binder: IBinder) = synchronized(serviceWrapperMap) {
            unregisterService(name)
            val deathRecipient = createDeathRecipient(name, binder)
            try {
                // If linking fails, the error is ignored and the binder is still stored.
                binder.linkToDeath(deathRecipient, 0)
            } catch (_: Exception) {}

            serviceWrapperMap[name] = ServiceWrapper(
                binder = binder,
                deathRecipient = deathRecipient
            )
        }.also {
            // Listeners are notified after the map lock is released.
            emitRegisteredEvent(name, binder)
            Logger.d(TAG, "注册服务: $name")
        }

        override fun unregisterService(name: String) {
            synchronized(serviceWrapperMap) {
                // An unknown name removes nothing, but onUnregistered is still emitted below.
                serviceWrapperMap.remove(name)?.let {
                    try {
                        Logger.d(TAG, "注销服务 $name，清理资源")
                        it.binder.unlinkToDeath(it.deathRecipient, 0)
                    } catch (e: Exception) {
                        Logger.e(TAG, "清理 Binder deathRecipient 失败：$e")
                    }
                }
            }.also {
                emitUnregisteredEvent(name)
            }
        }

        override fun getService(name: String): IBinder? = synchronized(serviceWrapperMap) {
            return serviceWrapperMap[name]?.binder
        }

        // Returns at once and reports the outcome only through callback; timeout is in
        // milliseconds, as withTimeout expects.
        override fun getServiceAsync(
            name: String,
            timeout: Long,
            callback: IGetServiceCallback
        ) {
            scope.launch {
                try {
                    val binder = withTimeout(timeout) {
                        suspendCancellableCoroutine { cont ->
                            lateinit var listener: IServiceRegistryListener
                            listener = object : IServiceRegistryListener.Stub() {

                                override fun onRegistered(binder: IBinder) {
                                    unregisterServiceRegistryListener(name, listener)
                                    // A timeout may already have cancelled the continuation, so
                                    // resume is skipped then.
                                    if (cont.isActive) {
                                        cont.resume(binder)
                                    }
                                }

                                override fun onUnregistered() {}
                            }

                            // If the name is already registered, this call replays onRegistered
                            // synchronously, which resumes the continuation straight away.
                            registerServiceRegistryListener(name, listener)

                            cont.invokeOnCancellation {
                                unregisterServiceRegistryListener(name, listener)
                            }
                        }
                    }
                    callback.onResult(binder)
                } catch (e: Exception) {
                    try {
                        callback.onFailed(e.message)
                    } catch (re: Exception) {
                        Logger.e(TAG, "通知失败", re)
                    }
                }
            }
        }

        override fun registerServiceRegistryListener(
            name: String,
            listener: IServiceRegistryListener
        ) {
            synchronized(serviceRegistryListenerMap) {
                // The list is created on first use for a name, and entries are never removed from
                // this map.
                val listeners = serviceRegistryListenerMap.getOrPut(name) {
                    RemoteCallbackList()
                }
                Log.d(TAG, "注册 $name 服务注册事件监听是否成功：${listeners.register(listener)}")
            }

            // Replays the current binder, so a listener added after registration still hears of it
            // once.
            val binder = getService(name)
            if (binder != null) {
                listener.onRegistered(binder)
                Log.d(TAG, "补发 $name 服务已注册通知")
            }
        }

        override fun unregisterServiceRegistryListener(
            name: String,
            listener: IServiceRegistryListener
        ) {
            synchronized(serviceRegistryListenerMap) {
                serviceRegistryListenerMap[name]?.let {
                    Log.d(TAG, "注销 $name 服务注册事件监听是否成功：${it.unregister(listener)}")
                }
            }
        }

        @Throws(RemoteException::class)
        override fun registerOnceServiceRegistryListener(
            name: String,
            listener: IOnceServiceRegistryListener
        ) {
            // The lookup and the enqueue share the lock that emitRegisteredEvent takes to drain
            // the list. If the lookup misses, the later emit will find the listener; if it hits,
            // the listener is called below, so delivery happens exactly once.
            val binder = synchronized(onceServiceRegistryListenerMap) {
                val found = getService(name)
                if (found == null) {
                    val listeners = onceServiceRegistryListenerMap.getOrPut(name) {
                        RemoteCallbackList()
                    }
                    Log.d(TAG, "注册 $name 服务注册事件一次性监听是否成功：${listeners.register(listener)}")
                }
                found
            }
            if (binder != null) {
                listener.onRegistered(binder)
                Log.d(TAG, "$name 服务已注册，立即消费一次性监听")
                return
            }
        }

        private fun emitRegisteredEvent(name: String, binder: IBinder) {
            val listeners = synchronized(serviceRegistryListenerMap) {
                serviceRegistryListenerMap[name]
            }
            listeners?.forEach {
                it.onRegistered(binder)
            }
            val onceListeners = synchronized(onceServiceRegistryListenerMap) {
                onceServiceRegistryListenerMap.remove(name)
            }
            onceListeners?.forEach { listener ->
                listener.onRegistered(binder)
            }
            // The drained list is detached from the map, so killing it affects no later listeners.
            onceListeners?.kill()
        }

        private fun emitUnregisteredEvent(name: String) {
            val listeners = synchronized(serviceRegistryListenerMap) {
                serviceRegistryListenerMap[name]
            }
            listeners?.forEach {
                it.onUnregistered()
            }
        }

        // beginBroadcast must be paired with finishBroadcast, hence the finally. The inner catch
        // keeps one failing listener from stopping the rest.
        private inline fun <reified T : IInterface?> RemoteCallbackList<T>.forEach(
            action: (T) -> Unit
        ) {
            val count = beginBroadcast()
            try {
                for (i in 0 until count) {
                    try {
                        action(getBroadcastItem(i))
                    } catch (e: Exception) {
                        Logger.e(TAG, "通知失败", e)
                    }
                }
            } finally {
                finishBroadcast()
            }
        }

        // Removes the entry only if it still holds this exact binder, so a newer registration
        // under the same name survives the old process dying.
        private fun createDeathRecipient(name: String, binder: IBinder) = IBinder.DeathRecipient {
            emitUnregisteredEvent(name)
            synchronized(serviceWrapperMap) {
                if (getService(name) == binder) {
                    Logger.i(TAG, "代理 $name 服务端进程消亡，注销服务")
                    try {
                        serviceWrapperMap.remove(name)
                    } catch (e: Exception) {
                        Logger.e(TAG, "deathRecipient 注销服务失败: $e")
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        Logger.i(TAG, "注销所有服务")
        // Keys are copied first because unregisterService removes entries during the loop.
        serviceWrapperMap.keys.toList().forEach { name ->
            binder.unregisterService(name)
        }
    }

    override fun onBind(intent: Intent?): IBinder {
        // Every client gets the same stub and therefore shares one registry.
        return binder
    }

    /**
     * Keeps the recipient so unregisterService can unlink it from the same binder.
     */
    private data class ServiceWrapper(
        val binder: IBinder,
        val deathRecipient: IBinder.DeathRecipient,
    )
}
