/*
 * Keeps one JmDNS instance bound to the first non-loopback IPv4 address and passes its mDNS browse
 * events to caller listeners, grouped by service type. addJmdnsListener creates the instance on
 * demand and stores the caller's listener in a per-type list. It registers one JmDNS
 * ServiceListener per type, replays services already resolved, and returns a type-to-index map
 * that is later handed to removeJmdnsListener. A network listener, registered on the first create,
 * closes the instance on disconnect and rebuilds it on any other change, then registers every
 * stored type again. All three paths hold lockMJmDNS while they touch the instance and the maps.
 */
package com.galrenex.common.lan

import android.content.Context
import android.net.wifi.WifiManager
import android.util.Log
import com.galrenex.common.lan.lan_info.LanServiceData
import com.galrenex.common.lan.lan_info.LanUtility
import com.galrenex.common.lan.net.NetworkInfo
import com.galrenex.common.lan.net.NetworkManager
import com.galrenex.common.log.Logger
import com.galrenex.common.static_message.StaticDataManager
import java.net.Inet4Address
import java.net.InetAddress
import java.net.NetworkInterface
import java.net.SocketException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import javax.jmdns.JmDNS
import javax.jmdns.ServiceEvent
import javax.jmdns.ServiceInfo
import javax.jmdns.ServiceListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

object MdnsManager {
    private const val LOG_TAG_MDNS = "MdnsManager"
    /**
     * Longest wait in milliseconds given to JmDNS.list when resolved services are replayed for a
     * newly added listener.
     */
    private const val REPLAY_TIMEOUT_MS = 200L

    /**
     * Callbacks per service type; cleanLanStatusCallback goes to every stored listener when the
     * network reports a disconnect.
     */
    interface CKServiceListener {
        fun serviceRemoved(lanServiceData: LanServiceData)
        fun serviceResolved(lanServiceData: LanServiceData)
        fun cleanLanStatusCallback()
    }

    // Takes the slot of a removed listener so that stored positions stay valid.
    private object RemovedListener : CKServiceListener {
        override fun serviceRemoved(lanServiceData: LanServiceData) {}
        override fun serviceResolved(lanServiceData: LanServiceData) {}
        override fun cleanLanStatusCallback() {}
    }

    /**
     * Volatile because the instance is read from IO threads and from resolveScope.
     */
    @Volatile
    internal var mCKMdnsJmDNS: JmDNS? = null
    /**
     * One JmDNS ServiceListener per service type, shared by every caller listener of that type,
     * and emptied whenever the instance is closed with listener clearing.
     */
    internal val mServiceListenerMap = ConcurrentHashMap<String, ServiceListener>()
    /**
     * Caller listeners per service type. Positions are handed out as removal tokens, so slots are
     * overwritten with RemovedListener rather than deleted.
     */
    internal val ckServiceListenerMap = ConcurrentHashMap<String, CopyOnWriteArrayList<CKServiceListener>>()
    /**
     * Serialises create, rebuild, listener registration and removal. A coroutine Mutex is not
     * reentrant, so code already running under it must not lock it again.
     */
    internal val lockMJmDNS = Mutex()
    /**
     * Held while an instance exists because Android's Wi-Fi stack drops incoming multicast
     * packets, which carry the mDNS replies, unless a multicast lock is held.
     */
    private var mMulticastLock: WifiManager.MulticastLock? = null
    /**
     * Host name given to JmDNS.create, fixed when the object is first used.
     */
    internal val localName = "nspanelpro-" + StaticDataManager.getDeviceID() + ".local"
    /**
     * Last network state seen by the network listener; null until the first event.
     */
    internal var mLastNetworkInfo: NetworkInfo? = null

    /**
     * SupervisorJob keeps one failing replay from cancelling the other replays in this scope.
     */
    private val resolveScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    @Throws(SocketException::class)
    internal fun getLocalIpAddress(): InetAddress {
        // Returns the first non-loopback IPv4 address in the order the interfaces are listed. The
        // exception below is caught in createJmDNS and turned into a failure result.
        NetworkInterface.getNetworkInterfaces().iterator().forEach { intf ->
            intf.inetAddresses.iterator().forEach { addr ->
                if (!addr.isLoopbackAddress && addr is Inet4Address) {
                    return addr
                }
            }
        }
        throw RuntimeException("No LAN IP")
    }

    /**
     * Returns Result.success when an instance already exists and no rebuild is asked for, or when
     * one was created. Otherwise it returns Result.failure carrying the caught exception.
     */
    private suspend fun createJmDNS(context: Context, needReCreate: Boolean = false) = withContext(Dispatchers.IO) {
        // The network listener is registered once for the life of this object. Later calls only
        // check the JmDNS instance.
        if (mNetworkListener == null) {
            mNetworkListener = createNetworkListener()
            NetworkManager.getInstance(context).addListener(mNetworkListener!!)
        }
        return@withContext if (needReCreate || mCKMdnsJmDNS == null) {
            try {
                // Closes any previous instance, unregisters its listeners, releases the multicast
                // lock and nulls the field. The lock is then acquired again below for the new
                // instance.
                clearJmDNS(true)
                Logger.i(LOG_TAG_MDNS, "multi crate before")
                acquireMulticastLock(context.applicationContext)
                // A failure here leaves mCKMdnsJmDNS null, so the next addJmdnsListener tries to
                // create it again.
                mCKMdnsJmDNS = JmDNS.create(getLocalIpAddress(), localName)
                Logger.i(LOG_TAG_MDNS, "multi crate after hostName： ${mCKMdnsJmDNS?.hostName}")
                Result.success(Unit)
            } catch (e: Exception) {
                Logger.e(LOG_TAG_MDNS, "[createJmDNS] String[] error:${e.localizedMessage}")
                Result.failure(e)
            }
        } else {
            Result.success(Unit)
        }
    }

    /**
     * The returned map of service type to slot index is what removeJmdnsListener needs to drop
     * exactly this listener; it is returned even when creation failed.
     */
    suspend fun addJmdnsListener(
        context: Context,
        serviceTypes: List<String>,
        listener: CKServiceListener
    ) = withContext(Dispatchers.IO) {
        lockMJmDNS.withLock {
            val createResult = createJmDNS(context, false)
            val serviceTypeAndIndexMap = mutableMapOf<String, Int>()
            Logger.i(LOG_TAG_MDNS, "[addJmdnsListener] createResult is $createResult")
            serviceTypes.forEach { serviceType ->
                Logger.i(LOG_TAG_MDNS, "[addJmdnsListener] multi add service type $serviceType")
                // Example: if the type already holds [A, RemovedListener], this listener lands at
                // index 2.
                val index = addCKServiceListenerListByType(serviceType, listener)
                serviceTypeAndIndexMap[serviceType] = index
                // If creation failed, the caller's listener is still stored in
                // ckServiceListenerMap. The next reconnect event registers its type on the rebuilt
                // instance.
                if (createResult.isSuccess) {
                    Logger.i(LOG_TAG_MDNS, "[addJmdnsListener] createJmDNS Success: addServiceListener $serviceType")
                    // Only the first caller listener of a type registers a JmDNS listener; later
                    // ones are reached through the same one, which reads ckServiceListenerMap on
                    // each event.
                    if (mServiceListenerMap[serviceType] == null) {
                        val serviceListener = createServiceListener()
                        mServiceListenerMap[serviceType] = serviceListener
                        // A successful createResult means the instance was set or already existed,
                        // and the rebuild path that closes it waits on the same lock.
                        mCKMdnsJmDNS!!.addServiceListener(serviceType, serviceListener)
                    }
                    // Services already resolved before this listener joined produce no new
                    // serviceResolved callback, so cached results are listed and dispatched again.
                    replayResolvedServices(serviceType)
                }
            }
            return@withContext serviceTypeAndIndexMap
        }
    }

    /**
     * Lists the cached services of one type on the captured instance and sends each resolved one
     * through dispatchResolved.
     */
    private fun replayResolvedServices(type: String, timeoutMs: Long = REPLAY_TIMEOUT_MS): Unit {
        // Captures the instance current at call time. A later rebuild does not redirect this
        // replay.
        val jm = mCKMdnsJmDNS ?: return
        val scope = resolveScope
        // Runs outside lockMJmDNS and returns at once. The list call can wait up to timeoutMs
        // without holding up the caller.
        scope.launch {
            // A failing list call is treated as no services.
            val list = runCatching { jm.list(type, timeoutMs) }.getOrNull() ?: emptyArray()
            Logger.i(LOG_TAG_MDNS, "[list] $type -> size=${list.size}")
            for (info in list) {
                // 只处理已解析/有数据的 ServiceInfo，其他交给新JMDNS 的 serviceResolved 回调
                info.takeIf { it.hasData() }?.let { resolved ->
                    dispatchResolved(type, resolved, from = "list")
                }
            }
        }
    }

    /**
     * Shared by the JmDNS serviceResolved callback and the replay; from only labels the log line.
     */
    internal fun dispatchResolved(type: String, info: ServiceInfo, from: String = "native"){
        // Only ServiceInfo with data is converted and passed to listeners. Entries without data
        // are dropped here.
        if (info.hasData()) {
            val cLanServiceData = LanUtility.getLanServiceDataByServiceInfo(type, info)
            Log.i(LOG_TAG_MDNS, "[handleResolvedService] [dispatch:$from] serviceResolved cLanServiceData is $cLanServiceData")
            // Every listener stored for the type is notified, so a replay also reaches listeners
            // that already saw the service. RemovedListener slots act as no-ops, and iterating a
            // CopyOnWriteArrayList walks a snapshot, so adds or slot swaps during dispatch do not
            // throw.
            ckServiceListenerMap[type]?.forEach { it.serviceResolved(cLanServiceData) }
        }
    }


    /**
     * Takes the map returned by addJmdnsListener and blanks each listed slot.
     */
    suspend fun removeJmdnsListener(serviceTypeAndIndexMap: MutableMap<String, Int>) {
        return withContext(Dispatchers.IO) {
            lockMJmDNS.withLock {
                serviceTypeAndIndexMap.forEach { (serviceType, index) ->
                    Logger.i(LOG_TAG_MDNS, "serviceType: $serviceType, index: $index")
                    // Out-of-range indexes are ignored. When a type's list holds only removed
                    // slots, its JmDNS listener is unregistered and the map entry dropped.
                    if (!ckServiceListenerMap[serviceType].isNullOrEmpty() && index >= 0 && index < ckServiceListenerMap[serviceType]!!.size) {
                        ckServiceListenerMap[serviceType]?.set(index, RemovedListener)
                        // all is true only when every slot is RemovedListener; a missing list
                        // gives null, which the != false test also treats as all removed.
                        if (ckServiceListenerMap[serviceType]?.all { it === RemovedListener } != false) {
                            MdnsManager.removeMServiceListener(serviceType)
                            ckServiceListenerMap.remove(serviceType)
                        }
                    }
                }
            }
        }
    }

    /**
     * Appends the listener and returns the new slot's position; slots are never reused while the
     * list lives. addJmdnsListener calls it under lockMJmDNS, which keeps the check-then-put and
     * the size read in step.
     */
    internal fun addCKServiceListenerListByType(
        serviceType: String,
        ckServiceListener: CKServiceListener
    ): Int {
        ckServiceListenerMap[serviceType]?.let {
            it.add(ckServiceListener)
        } ?: run {
            ckServiceListenerMap[serviceType] = CopyOnWriteArrayList()
            ckServiceListenerMap[serviceType]!!.add(ckServiceListener)
        }
        // The returned index is the listener's position in the list at the time it was added.
        // removeJmdnsListener removes by that position.
        return ckServiceListenerMap[serviceType]!!.size - 1
    }

    internal fun acquireMulticastLock(context: Context) {
        if (mMulticastLock == null) {
            val wifi = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
            val lock = wifi.createMulticastLock(javaClass.name)
            // Not reference counted, so the single release in releaseMulticastLock frees it. The
            // null check above means it is acquired only once.
            lock.setReferenceCounted(false)
            lock.acquire()
            mMulticastLock = lock
        }
    }

    /**
     * Builds the per-type JmDNS callback. It looks up ckServiceListenerMap by event type on each
     * event, so listeners added later are reached without registering again.
     */
    internal fun createServiceListener(): ServiceListener {
        return object : ServiceListener {
            override fun serviceAdded(event: ServiceEvent) {
                event.info?.let {
                    // Only logs. Listeners are notified once the service resolves.
                    val serviceType = event.type
                    Logger.i(LOG_TAG_MDNS, "addServiceListener serviceAdded ${it.name}, service type is $serviceType")
                }
            }

            override fun serviceRemoved(event: ServiceEvent) {
                event.info?.let {
                    Logger.i(LOG_TAG_MDNS, "addServiceListener serviceRemoved ${it.name}")
                    val serviceType = event.type
                    val cLanServiceData = LanUtility.getLanServiceDataByServiceInfo(serviceType, it)
                    // Removal is passed on without the hasData check that resolved events get.
                    ckServiceListenerMap[event.type]?.forEach { it.serviceRemoved(cLanServiceData) }
                }
            }

            override fun serviceResolved(event: ServiceEvent) {
                event.info?.let {
                    Log.i(LOG_TAG_MDNS, "addServiceListener serviceResolved ${it.name}")
                    val serviceType = event.type
                    dispatchResolved(serviceType, it, from = "native")
                }
            }
        }
    }

    /**
     * Created once in createJmDNS and kept through rebuilds, so network events keep arriving after
     * the instance is closed.
     */
    @Volatile
    internal var mNetworkListener: NetworkManager.NetworkStateListener? = null
    internal fun createNetworkListener(): NetworkManager.NetworkStateListener {
        return object : NetworkManager.NetworkStateListener {
            override fun onNetworkStateChanged(
                context: Context,
                scope: CoroutineScope,
                networkInfo: NetworkInfo
            ) {
                // The callback returns at once; the work runs on the caller-supplied scope on the
                // IO dispatcher.
                scope.launch(Dispatchers.IO) {
                    // Shares the lock with add and remove, so a rebuild never overlaps listener
                    // registration.
                    lockMJmDNS.withLock {
                        Logger.i(LOG_TAG_MDNS, "[onNetworkStateChanged] networkInfo: $networkInfo")
                        // On the first network event there is no previous value, so the state is
                        // only recorded and nothing is rebuilt.
                        mLastNetworkInfo?.let {
                            // Compared with equals, so an event equal to the last one does nothing
                            // and repeated identical reports never trigger a rebuild.
                            if (it != networkInfo) {
                                Logger.i(LOG_TAG_MDNS, "[onNetworkStateChanged] wifi信息发生了变化: 当前最新的WiFi信息：$networkInfo\n上一次的WiFi信息：$it")
                                // On disconnect the instance is closed, but ckServiceListenerMap
                                // keeps its entries so a later reconnect can restore them.
                                if (!networkInfo.isConnected) {
                                    clearJmDNS(true)
                                    for ((k, v) in ckServiceListenerMap) {
                                        v.forEach { it.cleanLanStatusCallback() }
                                    }
                                } else {
                                    // 重建
                                    val createResult = createJmDNS(context, true)
                                    Logger.i(LOG_TAG_MDNS, "[onNetworkStateChanged] createResult: $createResult")
                                    // 恢复原来的ServiceListener
                                    if (createResult.isSuccess) {
                                        Logger.i(LOG_TAG_MDNS, "[recreateJmDNS] createJmDNS Success")
                                        for ((k, v) in ckServiceListenerMap) {
                                            Logger.d(LOG_TAG_MDNS, "restore service listener $k")
                                            if (mServiceListenerMap[k] == null) {
                                                mServiceListenerMap[k] = createServiceListener()
                                            }
                                        }
                                        // createJmDNS cleared mServiceListenerMap while closing
                                        // the old instance, so the loop above refills it from
                                        // ckServiceListenerMap first. Every surviving type is then
                                        // registered on the new instance.
                                        for ((k, v) in mServiceListenerMap) {
                                            // The new instance starts with no listeners. If
                                            // creation failed nothing is registered here, and only
                                            // a later event that differs from this one retries.
                                            mCKMdnsJmDNS!!.addServiceListener(k, v)
                                        }
                                    }
                                }
                            }
                        }
                        // Stored whether or not the rebuild succeeded, so the next comparison is
                        // made against this event.
                        mLastNetworkInfo = networkInfo
                    }
                }
            }
        }
    }

    /**
     * Unregisters every per-type listener from the current instance. Each removal is caught on its
     * own so one failure does not skip the rest, and the map is cleared regardless.
     */
    private fun clearMServiceListener() {
        Logger.i(LOG_TAG_MDNS, "[clearMServiceListener] close clear JmDNS Listener")
        for ((serviceType, listener) in mServiceListenerMap) {
            try {
                Logger.d(LOG_TAG_MDNS, "clearMServiceListener remove $serviceType")
                mCKMdnsJmDNS?.removeServiceListener(serviceType, listener)
            } catch (e: Exception) {
                Logger.e(LOG_TAG_MDNS, "clearMServiceListener $serviceType Failed: $e")
            }
        }
        mServiceListenerMap.clear()
    }

    /**
     * The map entry is dropped even if unregistering threw or no instance exists.
     */
    internal fun removeMServiceListener(serviceType: String) {
        Logger.i(LOG_TAG_MDNS, "[removeMServiceListener] remove JmDNS Listener")
        mServiceListenerMap[serviceType]?.let { listener ->
            try {
                Logger.d(LOG_TAG_MDNS, "removeMServiceListener remove $serviceType")
                mCKMdnsJmDNS?.removeServiceListener(serviceType, listener)
            } catch (e: Exception) {
                Logger.e(LOG_TAG_MDNS, "removeMServiceListener $serviceType Failed: $e")
            }
        }
        mServiceListenerMap.remove(serviceType)
    }

    /**
     * A second call finds null and does nothing.
     */
    private fun releaseMulticastLock() {
        mMulticastLock?.let {
            it.release()
            mMulticastLock = null
        }
    }

    /**
     * needClearListener false closes the instance but leaves mServiceListenerMap as it is.
     */
    internal fun clearJmDNS(needClearListener: Boolean = false) {
        try {
            if (mCKMdnsJmDNS != null) {
                if (needClearListener) {
                    clearMServiceListener()
                }
                Logger.i(LOG_TAG_MDNS, "close before")
                mCKMdnsJmDNS!!.close()
                Logger.i(LOG_TAG_MDNS, "close after")
            }
        } catch (e: Exception) {
            Logger.e(LOG_TAG_MDNS, "[clearJmDNS] error:${e.localizedMessage}")
        } finally {
            // The finally block releases the multicast lock and nulls the field even when close
            // throws or no instance exists.
            releaseMulticastLock()
            mCKMdnsJmDNS = null
        }
    }

}
