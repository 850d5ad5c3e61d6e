/*
 * Publishes a host name with the .local suffix on the local network through one JmDNS instance,
 * bound to the first non-loopback IPv4 address found, and publishes it again when the network
 * comes back. register installs a network listener, then registerInternal runs on the IO
 * dispatcher under a shared lock: it closes any earlier instance, takes a Wi-Fi multicast lock and
 * creates a new JmDNS. While a name is registered, the listener compares each NetworkInfo with the
 * previous one. On a change it re-registers if connected and closes the instance if not.
 * unregister clears the name first, so later network events do nothing.
 */
package com.galrenex.common.lan

import android.content.Context
import android.net.wifi.WifiManager
import com.galrenex.common.lan.net.NetworkInfo
import com.galrenex.common.lan.net.NetworkManager
import com.galrenex.common.log.Logger
import java.net.Inet4Address
import java.net.InetAddress
import java.net.NetworkInterface
import javax.jmdns.JmDNS
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 自定义域名 mDNS 广播管理器
 *
 * 用于广播自定义域名（如 xxx.local）。
 *
 * 依赖 NetworkManager 进行网络恢复时的自动重注册。
 */
object CustomDomainMdnsManager {
    private const val LOG_TAG = "CustomDomainMdnsManager"

    /**
     * Guards mJmDNS and the multicast lock, so that creating and closing an instance from
     * register, unregister and the listener never interleave.
     */
    private val lock = Any()

    /**
     * JmDNS 实例对象（广播管理器）
     */
    @Volatile
    private var mJmDNS: JmDNS? = null

    /**
     * 当前注册的完整自定义域名，如 "myhome.local"
     */
    @Volatile
    private var currentLocalName: String? = null

    /**
     * 上次的网络信息，用于判断网络是否整体切换
     */
    private var mLastNetworkInfo: NetworkInfo? = null

    /**
     * 多播锁：jmDNS 需要多播锁
     * 用于获取多播接收的权限
     */
    private var mMulticastLock: WifiManager.MulticastLock? = null

    /**
     * 网络状态监听器，网络恢复时自动重注册
     */
    @Volatile
    private var mNetworkListener: NetworkManager.NetworkStateListener? = null

    /**
     * 注册自定义域名广播
     *
     * 注册后会自动监听网络状态变化，网络恢复时自动重新注册。
     *
     * @param context 上下文
     * @param hostnameLabel 域名前缀，如 "myhome"（不含 .local 后缀）
     */
    suspend fun register(context: Context, hostnameLabel: String) {
        // Runs before registration, so the listener is in place even if creating JmDNS fails. It
        // is added only when none is stored yet, and unregister does not remove it.
        ensureNetworkListener(context)

        // For example, "myhome" becomes "myhome.local", which is stored in currentLocalName and
        // used again for re-registration.
        val localName = "$hostnameLabel.local"
        registerInternal(context.applicationContext, localName)
    }

    /**
     * 内部注册实现
     */
    private suspend fun registerInternal(context: Context, localName: String) {
        withContext(Dispatchers.IO) {
            synchronized(lock) {
                try {
                    // Closing first also releases the previous multicast lock and clears the
                    // field, so acquireMulticastLock below creates a new lock instead of skipping.
                    closeJmDNSLocked()
                    acquireMulticastLock(context)
                    mJmDNS = JmDNS.create(getLocalIpAddress(), localName)
                    // Set only after JmDNS.create succeeds. On any exception the error is logged,
                    // not rethrown, and mJmDNS stays null.
                    currentLocalName = localName
                    Logger.i(LOG_TAG, "[registerInternal] 自定义域名注册成功: ${mJmDNS?.hostName}")
                } catch (e: Exception) {
                    Logger.e(LOG_TAG, "[registerInternal] 自定义域名注册失败: ${e.localizedMessage}")
                }
            }
        }
    }

    /**
     * 注销自定义域名广播
     */
    fun unregister() {
        // Cleared before closing, so a listener callback that arrives meanwhile returns early
        // instead of registering again.
        currentLocalName = null
        closeJmDNS()
    }

    /**
     * 关闭 JmDNS 实例
     */
    private fun closeJmDNS() {
        synchronized(lock) {
            closeJmDNSLocked()
        }
    }

    /**
     * 在锁内关闭 JmDNS（不重复加锁）
     */
    private fun closeJmDNSLocked() {
        try {
            mJmDNS?.let {
                it.close()
                releaseMulticastLock()
                Logger.i(LOG_TAG, "[closeJmDNSLocked] 已关闭自定义域名广播")
            }
        } catch (e: Exception) {
            Logger.e(LOG_TAG, "[closeJmDNSLocked] error:${e.localizedMessage}")
        } finally {
            // In finally, so the field is reset even when close throws.
            mJmDNS = null
        }
    }

    /**
     * 获取本地 IPv4 地址
     *
     * @throws RuntimeException 未找到可用的局域网 IPv4 地址时抛出
     */
    private fun getLocalIpAddress(): InetAddress {
        val enumeration = NetworkInterface.getNetworkInterfaces()
        while (enumeration.hasMoreElements()) {
            val nif = enumeration.nextElement()
            val addresses = nif.inetAddresses
            while (addresses.hasMoreElements()) {
                val inetAddress = addresses.nextElement()
                // Returns the first address in interface enumeration order that is IPv4 and not
                // loopback. IPv6 addresses are skipped, and if none qualifies the exception below
                // reaches registerInternal's catch.
                if (!inetAddress.isLoopbackAddress && inetAddress is Inet4Address) {
                    return inetAddress
                }
            }
        }
        throw RuntimeException("No LAN IP")
    }

    /**
     * 获取多播锁
     */
    private fun acquireMulticastLock(context: Context) {
        if (mMulticastLock == null) {
            val wifi = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
            mMulticastLock = wifi.createMulticastLock(this.javaClass.name)
            // The lock is not reference-counted, so the single release in releaseMulticastLock
            // frees it.
            mMulticastLock?.setReferenceCounted(false)
            mMulticastLock?.acquire()
        }
    }

    /**
     * 释放多播锁
     */
    private fun releaseMulticastLock() {
        mMulticastLock?.release()
        mMulticastLock = null
    }

    /**
     * 确保已注册网络状态监听器
     */
    private fun ensureNetworkListener(context: Context) {
        if (mNetworkListener == null) {
            val appContext = context.applicationContext
            mNetworkListener = createNetworkListener(appContext)
            NetworkManager.getInstance(context).addListener(listener = mNetworkListener!!)
        }
    }

    /**
     * 创建网络状态监听器
     */
    private fun createNetworkListener(context: Context): NetworkManager.NetworkStateListener {
        return object : NetworkManager.NetworkStateListener {
            override fun onNetworkStateChanged(
                ctx: Context,
                scope: CoroutineScope,
                networkInfo: NetworkInfo
            ) {
                var lastNetInfo: NetworkInfo? = mLastNetworkInfo
                // The first event only records a baseline, because there is nothing to compare it
                // with. After that, any inequality between NetworkInfo values counts as a change.
                val isInterrupted = lastNetInfo != null && lastNetInfo != networkInfo
                mLastNetworkInfo = networkInfo

                // 只有在已注册自定义域名的情况下才处理网络变化
                val localName = currentLocalName ?: return

                // 网络状态未变化时不处理
                if (!isInterrupted) {
                    return
                }

                if (networkInfo.isConnected) {
                    // 网络恢复，重新注册
                    scope.launch {
                        Logger.i(
                            LOG_TAG,
                            "[onNetworkStateChanged] 网络恢复，重新注册自定义域名: $localName"
                        )
                        // Launched in the scope supplied by NetworkManager. registerInternal
                        // switches to Dispatchers.IO itself.
                        registerInternal(ctx, localName)
                    }
                } else {
                    // 网络断开，关闭广播
                    Logger.i(LOG_TAG, "[onNetworkStateChanged] 网络断开，关闭自定义域名广播")
                    closeJmDNS()
                }
            }
        }
    }
}
