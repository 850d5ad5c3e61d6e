/*
 * Keeps a StateFlow of whether any network with internet capability is available, driven by system
 * connectivity callbacks. initialize registers the callback once. onAvailable and onLost add or
 * remove the network in a set, and updateNetworkConnected derives the flag from whether that set
 * is empty. The flow reads false until the first callback arrives.
 */
package com.galrenex.common.manager.network

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import com.galrenex.common.log.Logger
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

object NetworkMonitor {

    private const val TAG = "NetworkMonitor"

    @Volatile
    private var initialized = false

    private lateinit var connectivityManager: ConnectivityManager

    private val _isNetConnectedFlow = MutableStateFlow(false)

    /**
     * 网络是否已连接
     */
    val isNetConnectedFlow: StateFlow<Boolean> = _isNetConnectedFlow.asStateFlow()

    /**
     * 网络设备变化缓存
     */
    private val networks = mutableSetOf<Network>()

    /**
     * 网络监听注册
     */
    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            Logger.d(TAG, "onAvailable: $network")
            networks.add(network)
            updateNetworkConnected()
        }

        override fun onLost(network: Network) {
            Logger.d(TAG, "onLost: $network")
            networks.remove(network)
            updateNetworkConnected()
        }
    }

    /**
     * 初始化，注册网络监听
     */
    @SuppressLint("MissingPermission")
    fun initialize(context: Context) {
        // Later calls return at once, so the callback is registered only on the first call.
        if (initialized) return
        initialized = true

        // 获取网络相关管理
        connectivityManager = context.applicationContext
            .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        // Only networks offering NET_CAPABILITY_INTERNET reach the callback, so only those enter
        // the set.
        val networkRequest = NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .build()
        connectivityManager.registerNetworkCallback(
            networkRequest,
            networkCallback
        )

        Logger.d(TAG, "注册网络监听")
    }

    /**
     * 是否存在网络设备
     */
    private fun updateNetworkConnected() {
        // The flag is true while at least one network is tracked: if Wi-Fi and mobile are both
        // available and Wi-Fi is lost, one entry is left and the flag stays true.
        val isConnected = networks.isNotEmpty()
        // The flow is written and the change logged only when the value differs from the current
        // one.
        if (isConnected != _isNetConnectedFlow.value) {
            _isNetConnectedFlow.value = isConnected
            Logger.d(TAG, "网络状态切换，当前是否已连接：$isConnected")
        }
    }
}
