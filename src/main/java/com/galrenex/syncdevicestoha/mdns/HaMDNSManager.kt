/*
 * Runs a timed mDNS scan for Home Assistant servers on the LAN and reports each change in what it
 * has found. startScan registers a listener through MdnsManager and launches a timeout coroutine
 * in the shared lifecycle scope, which calls stopScan when it ends. stopScan cancels that timeout
 * and passes the listener handle to removeListener. Each resolved or removed service updates
 * discoveredServices, keyed by IPv4 host and port. reportDiscoveredServices then sends the full
 * current list to the optional callback, to SyncDevicesToHAWebSocketManager and to HAWsEventBus.
 * The isScanning, mdnsServiceListener and scanTimeoutJob fields are shared between these
 * coroutines without locks.
 */
package com.galrenex.syncdevicestoha.mdns

import android.content.Context
import android.util.Log
import androidx.lifecycle.LifecycleCoroutineScope
import com.galrenex.common.eventbus.HAWsEventBus
import com.galrenex.common.lan.MdnsManager
import com.galrenex.common.lan.lan_info.LanServiceData
import com.galrenex.common.log.Logger
import com.galrenex.common.model.HAServiceInfo
import com.galrenex.common.service_manager.ISyncDevicesToHAService
import com.galrenex.syncdevicestoha.SyncDevicesToHAWebSocketManager
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Home Assistant设备mDNS发现管理器 - 懒加载单例模式
 * 使用LifecycleCoroutineScope，生命周期自动管理
 * 通过WebSocket上报到HA，不直接与HA交互
 */
class HaMDNSManager private constructor(
    private val lifecycleScope: LifecycleCoroutineScope
) {
    var TAG = "SyncDevicesToHAManager[HaMDNSManager]"

    companion object {
        @Volatile
        private var instance: HaMDNSManager? = null

        /**
         * 获取单例实例（使用LifecycleCoroutineScope）
         */
        fun getInstance(lifecycleScope: LifecycleCoroutineScope): HaMDNSManager {
            // Double-checked locking: the second null check inside synchronized stops two threads
            // from both creating an instance. The caller's lifecycleScope is kept while it is
            // active; once it is cancelled, the next caller's scope gets a new instance.
            return instance?.takeIf { it.lifecycleScope.coroutineContext[Job]?.isActive != false } ?: synchronized(this) {
                instance?.takeIf { it.lifecycleScope.coroutineContext[Job]?.isActive != false } ?: HaMDNSManager(lifecycleScope).also {
                    instance = it
                }
            }
        }
    }

    // 服务类型配置 - Home Assistant服务类型
    private val haServiceTypes = listOf(
        "_home-assistant._tcp.local."
    )

    /**
     * Set only inside the startScan coroutine after the listener is added, and cleared by stopScan
     * or when startup throws.
     */
    private var isScanning = false
    /**
     * Handle returned by MdnsManager.addJmdnsListener and later handed back to
     * removeJmdnsListener; it is null while no listener is registered.
     */
    private var mdnsServiceListener: MutableMap<String, Int>? = null

    // 发现到的HA服务设备
    private val discoveredServices = ConcurrentHashMap<String, HAServiceInfo>()

    // 扫描超时任务
    private var scanTimeoutJob: Job? = null

    // 回调函数
    var onReportHAServices: ((List<Map<String, Any>>) -> Unit)? = null


    // 服务监听器
    private val haServiceListener = object : MdnsManager.CKServiceListener {
        // Empties the cache without reporting, so subscribers keep the last list they received
        // until the next resolve or removal.
        override fun cleanLanStatusCallback() {
            Log.d(TAG, "[cleanLanStatusCallback] 清理LAN状态")
            discoveredServices.clear()
        }

        // Only the first address without a colon is used, so a service that advertises only IPv6
        // addresses is logged and dropped.
        override fun serviceResolved(lanServiceData: LanServiceData) {
            // 取第一个非IPv6地址
            val haHost =
                lanServiceData.hostAddresses.firstOrNull { !it.contains(":") } ?: run {
                    Logger.d(
                        TAG,
                        "serviceResolved HA服务 address 为空: ${lanServiceData.hostAddresses}"
                    )
                    return
                }
            val haPort = lanServiceData.port

            // 构建设备信息
            val haServiceInfo = HAServiceInfo(
                name = lanServiceData.name?:"Home Assistant", // 默认名称
                ip = haHost,
                port = haPort.toString(),
            )

            // 使用host+port作为唯一键
            val serviceKey = "$haHost:$haPort"
            discoveredServices[serviceKey] = haServiceInfo

            // 上报发现的服务
            reportDiscoveredServices()
        }

        // Builds the key the same way as serviceResolved, so an entry is removed only when the
        // removal data yields the same IPv4 host and port.
        override fun serviceRemoved(lanServiceData: LanServiceData) {
            Logger.d(TAG, "[serviceRemoved] HA服务移除: $lanServiceData")
            val haHost =
                lanServiceData.hostAddresses.firstOrNull { !it.contains(":") } ?: run {
                    Logger.d(
                        TAG,
                        "serviceRemoved HA服务 address 为空: ${lanServiceData.hostAddresses}"
                    )
                    return
                }
            val serviceKey = "$haHost:${lanServiceData.port}"
            discoveredServices.remove(serviceKey)

            // 上报服务移除
            reportDiscoveredServices()
        }
    }

    /**
     * 开始扫描HA设备
     * @param context 上下文
     * @param duration 持续时间（秒）
     */
    fun startScan(context: Context, duration: Long = 60) {
        // stopScan only launches a coroutine, so the stop runs asynchronously with respect to the
        // start launched below.
        if (isScanning) {
            Logger.d(TAG, "HA扫描已经在进行中")
            stopScan()
        }

        lifecycleScope.launch {
            try {
                Logger.d(TAG, "开始HA mDNS发现，持续时间: ${duration}秒")
                // Clears results from any earlier scan before the new listener is added.
                discoveredServices.clear()

                mdnsServiceListener = MdnsManager.addJmdnsListener(
                    context,
                    haServiceTypes,
                    haServiceListener
                )
                isScanning = true

                // 设置超时自动停止
                scanTimeoutJob = launch {
                    // duration is in seconds, so the default of 60 becomes a 60000 ms delay. As a
                    // child of the start coroutine, this job is cancelled together with the scope.
                    delay(duration * 1000)
                    stopScan()
                    Log.d(TAG, "HA扫描超时，自动停止")
                }

                Log.d(TAG, "HA扫描已启动")

            } catch (e: Exception) {
                Logger.e(TAG, "启动HA mDNS监听异常: $e")
                isScanning = false
            }
        }
    }

    /**
     * 停止扫描HA设备
     */
    fun stopScan() {
        // With ATOMIC start the coroutine cannot be cancelled before it begins, so teardown still
        // runs when the lifecycle scope is being cancelled.
        lifecycleScope.launch(start = CoroutineStart.ATOMIC) {
            try {
                Logger.d(TAG, "停止HA mDNS扫描")

                // 取消超时任务
                scanTimeoutJob?.cancel()
                scanTimeoutJob = null

                // 移除监听器
                removeListener()

                isScanning = false
                Log.d(TAG, "HA扫描已停止")

            } catch (e: Exception) {
                Logger.e(TAG, "停止HA扫描异常: $e")
            }
        }
    }

    /**
     * 移除监听器
     */
    private fun removeListener() {
        Logger.d(TAG, "[removeListener] 停止mDNS监听")
        mdnsServiceListener?.let { listeners ->
            CoroutineScope(Dispatchers.IO).launch {
                MdnsManager.removeJmdnsListener(listeners)
            }
            mdnsServiceListener = null
        }
    }

    /**
     * 处理HA扫描请求
     * @param params 请求参数
     */
    fun handleSearchHALan(context: Context, params: JSONObject) {
        // Missing keys default to stopping and a 60-second duration. For example, a true
        // SEARCH_HA_LAN flag with duration 30 scans for 30 seconds.
        val scanHA = params.optBoolean(ISyncDevicesToHAService.SEARCH_HA_LAN, false)
        val duration = params.optLong("duration", 60L)

        if (scanHA) {
            startScan(context, duration)
        } else {
            stopScan()
        }
    }

    /**
     * 上报发现的HA服务
     */
    private fun reportDiscoveredServices() {
        // An empty cache reports nothing, so subscribers are not told when the last remaining
        // service is removed.
        if (discoveredServices.isEmpty()) {
            Logger.d(TAG, "没有发现HA服务，不上报")
            return
        }

        // Every report carries the whole current set, not just the entry that changed.
        val serviceList = discoveredServices.values.map { it.toMap() }

        Log.d(TAG, "上报发现的HA服务: ${serviceList.size}个")

        // 调用回调
        onReportHAServices?.invoke(serviceList)

        // 发送到HA服务器
        SyncDevicesToHAWebSocketManager.reportHAServiceFound(serviceList)

        // 发布事件
        val haServiceList = discoveredServices.values.toList()
        // The event carries the HAServiceInfo objects themselves, while the callback and the
        // websocket receive map forms.
        val haEvent = HAWsEventBus.HAEvent.LanHAScan(haServiceList)
        HAWsEventBus.publish(haEvent)
    }

    /**
     * 获取当前扫描状态
     */
    fun getScanStatus(): Map<String, Any> {
        // Reads the shared fields without locking, so the result is a snapshot that may lag a scan
        // that is just starting or stopping.
        return mapOf(
            "isScanning" to isScanning,
            "discoveredCount" to discoveredServices.size,
            "services" to discoveredServices.values.map { it.toMap() }
        )
    }

    /**
     * 清理资源
     */
    fun cleanup() {
        stopScan()
        discoveredServices.clear()
        // With the callback dropped, later reports reach only the websocket manager and the event
        // bus.
        onReportHAServices = null
    }
}
