/*
 * Watches whether the default network offers internet access and reports each change to a
 * caller-supplied Boolean callback. register replaces any earlier callback and subscribes to
 * default-network events. It then pushes the current state from isNetworkAvailable at once, so
 * callers need not wait for the first event. unregister detaches the stored callback and clears
 * the field, so the register and unregister pair can be repeated.
 */
package com.galrenex.common.manager.wifi

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.util.Log

class ConnectionStateMonitor(private val context: Context) {
    private val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    private var callback: ConnectivityManager.NetworkCallback? = null
    private val TAG = "ConnectionStateMonitor"

    fun register(onNetworkStateChanged: (Boolean) -> Unit) {
        // Drops the previous callback first so an older listener does not keep firing alongside
        // the new one.
        callback?.let {
            connectivityManager.unregisterNetworkCallback(it)
        }

        callback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                Log.d(TAG, "网络已连接")
                onNetworkStateChanged(true)
            }

            override fun onLost(network: Network) {
                Log.d(TAG, "网络已断开")
                onNetworkStateChanged(false)
            }

            override fun onCapabilitiesChanged(
                network: Network,
                networkCapabilities: NetworkCapabilities
            ) {
                // Only logged; onNetworkStateChanged is not called on capability changes.
                val isInternetAvailable = networkCapabilities.hasCapability(
                    NetworkCapabilities.NET_CAPABILITY_INTERNET
                )
                Log.d(TAG, "网络能力变化: 互联网访问=$isInternetAvailable")
            }
        }

        try {
            connectivityManager.registerDefaultNetworkCallback(callback!!)
            Log.d(TAG, "已注册默认网络回调")
            
            // 初始状态立即通知一次
            val isConnected = isNetworkAvailable()
            Log.d(TAG, "当前网络状态: ${if (isConnected) "已连接" else "未连接"}")
            // The platform may also call onAvailable right after registration, so callers can see
            // true twice in a row.
            onNetworkStateChanged(isConnected)
        } catch (e: Exception) {
            Log.e(TAG, "注册网络回调失败", e)
        }
    }

    fun unregister() {
        try {
            callback?.let {
                connectivityManager.unregisterNetworkCallback(it)
                Log.d(TAG, "已注销网络回调")
            }
            // This is cleared inside the try, so if unregistration throws, the field keeps the old
            // callback.
            callback = null
        } catch (e: Exception) {
            Log.e(TAG, "注销网络回调失败", e)
        }
    }

    fun isNetworkAvailable(): Boolean {
        // Returns false when there is no active network or its capabilities are unavailable.
        // Otherwise it reports whether the network declares internet capability, which says
        // nothing of whether that access is validated.
        val network = connectivityManager.activeNetwork ?: return false
        val capabilities = connectivityManager.getNetworkCapabilities(network) ?: return false
        
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }
}
