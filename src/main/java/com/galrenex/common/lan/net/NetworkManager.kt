/*
 * Tracks the device's current network and pushes snapshots to registered listeners. At
 * construction it reads an initial NetworkInfo from the active network, then registers a
 * ConnectivityManager callback for internet-capable networks. Every callback event goes through a
 * 500 ms debounced refresh on an IO coroutine, which rebuilds the snapshot, stores it in
 * currentNetworkInfo and notifies each listener. A listener also gets the current snapshot once
 * when it is added. release() unregisters the callback, drops the listeners and cancels the shared
 * scope.
 */
package com.galrenex.common.lan.net

import android.content.Context
import android.net.ConnectivityManager
import android.net.LinkProperties
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.wifi.WifiManager
import android.os.Build
import android.util.Log
import java.net.Inet4Address
import java.net.Inet6Address
import java.net.NetworkInterface
import java.util.concurrent.CopyOnWriteArraySet
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class NetworkManager(val context: Context) {
    private val TAG = "NetworkManager"
    private val connectivityManager =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    private val wifiManager =
        context.getSystemService(Context.WIFI_SERVICE) as WifiManager

    /**
     * Copy-on-write, so the refresh coroutine can iterate while other threads add or remove
     * listeners; adding the same listener twice keeps a single entry.
     */
    private val listeners = CopyOnWriteArraySet<NetworkStateListener>()

    /**
     * SupervisorJob keeps one failed child from cancelling the whole scope; this same scope is
     * passed to listeners, so their work stops when release() cancels it.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    private var networkCallback: ConnectivityManager.NetworkCallback? = null
    /**
     * Holds the pending refresh; it is replaced on each event, so only the last event in a burst
     * leads to a read.
     */
    private var debounceJob: Job? = null
    private val DEBOUNCE_DELAY = 500L // 防抖延迟 500ms

    interface NetworkStateListener {
        /**
         * Called on the caller's thread from addListener, and on an IO thread after each debounced
         * refresh.
         */
        fun onNetworkStateChanged(
            context: Context,
            scope: CoroutineScope,
            networkInfo: NetworkInfo
        )
    }

    /**
     * Declared after connectivityManager and wifiManager so both are set when this initializer
     * runs; it is computed before init registers the callback.
     */
    var currentNetworkInfo: NetworkInfo = getNetworkInfo()

    init {
        registerNetworkCallback()
    }

    private fun registerNetworkCallback() {
        networkCallback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                Log.i(TAG, "$TAG [onAvailable] network:$network")
                updateNetworkInfo()
            }

            override fun onLost(network: Network) {
                Log.i(TAG, "$TAG [onLost] network:$network")
                updateNetworkInfo()
            }

            override fun onCapabilitiesChanged(
                network: Network,
                networkCapabilities: NetworkCapabilities
            ) {
                Log.i(
                    TAG,
                    "$TAG [onCapabilitiesChanged] network:$network, networkCapabilities:$networkCapabilities"
                )
                updateNetworkInfo()
            }

            override fun onLinkPropertiesChanged(
                network: Network,
                linkProperties: LinkProperties
            ) {
                Log.i(
                    TAG,
                    "$TAG [onLinkPropertiesChanged] network:$network linkProperties: $linkProperties"
                )
                updateNetworkInfo()
            }
        }

        // Only networks with the INTERNET capability trigger the callbacks above.
        val request = NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .build()

        connectivityManager.registerNetworkCallback(request, networkCallback!!)
    }

    fun addListener(listener: NetworkStateListener) {
        // The listener is then called synchronously, before this method returns, with the snapshot
        // current at that moment, which a pending refresh may soon replace.
        listeners.add(listener)
        // 立即通知一次当前状态
        listener.onNetworkStateChanged(context, scope, currentNetworkInfo)
    }

    fun removeListener(listener: NetworkStateListener) {
        listeners.remove(listener)
    }

    private fun getNetworkInfo(): NetworkInfo {
        val activeNetwork = connectivityManager.activeNetwork
        val capabilities = connectivityManager.getNetworkCapabilities(activeNetwork)
        val linkProperties = connectivityManager.getLinkProperties(activeNetwork)

        // When the capabilities are null, isConnected is false and type is UNKNOWN; the ssid is
        // read whatever the transport is.
        return NetworkInfo(
            isConnected = capabilities != null,
            type = getNetworkType(capabilities),
            ipAddress = getIpAddress(linkProperties),
            ssid = getWifiSsid(),
            isMetered = connectivityManager.isActiveNetworkMetered
        )
    }

    private fun getNetworkType(capabilities: NetworkCapabilities?): NetworkType {
        if (capabilities == null) return NetworkType.UNKNOWN

        // First match wins: a network with both Wi-Fi and VPN transports reports WIFI, so VPN is
        // returned only when none of Wi-Fi, cellular or Ethernet is present.
        return when {
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> NetworkType.WIFI
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> NetworkType.CELLULAR
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> NetworkType.ETHERNET
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN) -> NetworkType.VPN
            else -> NetworkType.UNKNOWN
        }
    }

    /**
     * Returns the first usable address in link order, either any IPv4 or an IPv6 that is not
     * link-local, so a global IPv6 listed before an IPv4 wins; if there is none, the interface
     * scan below is used.
     */
    private fun getIpAddress(linkProperties: LinkProperties?): String? {
        // 尝试从LinkProperties获取
        linkProperties?.linkAddresses?.forEach { linkAddress ->
            when (val address = linkAddress.address) {
                is Inet4Address -> return address.hostAddress
                is Inet6Address -> if (!address.isLinkLocalAddress) return address.hostAddress
            }
        }

        // 兜底方案：遍历所有网络接口
        return getFallbackIpAddress()
    }

    /**
     * Scans every interface that is up and not loopback, not only the active network, and returns
     * the first IPv4 address found; IPv6 addresses are skipped, and any exception gives null.
     */
    private fun getFallbackIpAddress(): String? {
        try {
            NetworkInterface.getNetworkInterfaces().asSequence().forEach { networkInterface ->
                if (!networkInterface.isLoopback && networkInterface.isUp) {
                    networkInterface.inetAddresses.asSequence().forEach { address ->
                        if (!address.isLoopbackAddress) {
                            when (address) {
                                is Inet4Address -> return address.hostAddress
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    @Suppress("DEPRECATION")
    private fun getWifiSsid(): String? {
        // From Android 11 the placeholder "<unknown ssid>" becomes null. Both branches strip the
        // surrounding quotes, e.g. "\"Office\"" gives Office; a name without a quote at both ends
        // is left unchanged.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val ssid = wifiManager.connectionInfo.ssid
            if (ssid != null && ssid == "<unknown ssid>") {
                null
            } else {
                ssid?.removeSurrounding("\"")
            }
        } else {
            // This branch has no placeholder check, so "<unknown ssid>" is returned unchanged.
            wifiManager.connectionInfo.ssid?.removeSurrounding("\"")
        }
    }

    private fun updateNetworkInfo() {
        // Debounce: an event arriving 100 ms after the previous one cancels that job while it is
        // still delayed, so a burst of callbacks gives one read 500 ms after the final event.
        debounceJob?.cancel()
        debounceJob = scope.launch {
            try {
                delay(DEBOUNCE_DELAY)
                val newNetworkInfo = getNetworkInfo()
                // Listeners are notified even when the new snapshot equals the old one.
                currentNetworkInfo = newNetworkInfo

                // 通知所有监听器
                listeners.forEach { listener ->
                    listener.onNetworkStateChanged(context, scope, currentNetworkInfo)
                }
            } catch (e: Exception) {
                Log.e(TAG, "updateNetworkInfo error", e)
            }
        }
    }

    // 清理资源
    fun release() {
        networkCallback?.let {
            connectivityManager.unregisterNetworkCallback(it)
        }
        listeners.clear()
        // Once the scope is cancelled, later launches from updateNetworkInfo do not run, and
        // listener work started in this scope is cancelled.
        scope.cancel()
    }

    companion object {
        @Volatile
        private var instance: NetworkManager? = null

        fun getInstance(context: Context): NetworkManager {
            // Double-checked locking: the volatile read skips the lock after creation, and the
            // second check inside synchronized stops two threads from both constructing. Only the
            // application context is kept, so later context arguments are ignored.
            return instance ?: synchronized(this) {
                instance ?: NetworkManager(context.applicationContext).also { instance = it }
            }
        }
    }
}
