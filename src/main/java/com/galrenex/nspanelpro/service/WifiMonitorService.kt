/*
 * Runs as a sticky background service that listens for Wi-Fi and connectivity broadcasts and logs
 * each one with a millisecond timestamp. One receiver passes every broadcast to
 * handleWifiStateChange(intent), which picks a handler by action. The handlers and the reconnect
 * poller run on the main thread and share the last RSSI, last connected SSID, connection start
 * time and tracking flag. A CONNECTED event records the SSID. A later DISCONNECTED event writes a
 * report, queries wpa_cli through su, and polls the supplicant state every three seconds; after
 * ten failed polls a background thread dumps kernel and interface state to a file.
 */
package com.galrenex.nspanelpro.service

import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.SupplicantState
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.util.Log
import com.galrenex.common.log.Logger
import com.galrenex.nspanelpro.ui.base.MainApplication
import java.io.DataOutputStream
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class WifiMonitorService : Service() {

    companion object {
        private const val TAG = "WifiMonitorService"

        /**
         * Repeated calls reach onStartCommand again, but onCreate, and so receiver registration,
         * runs once per service instance.
         */
        fun start(context: Context) {
            val intent = Intent(context, WifiMonitorService::class.java)
            context.startService(intent)
        }

        fun stop(context: Context) {
            val intent = Intent(context, WifiMonitorService::class.java)
            context.stopService(intent)
        }
    }

    private lateinit var wifiManager: WifiManager
    private lateinit var connectivityManager: ConnectivityManager
    private var wifiStateReceiver: BroadcastReceiver? = null
    /**
     * -200 dBm sits far below any real reading, so a first broadcast such as -60 gives a delta of
     * 140 and is logged.
     */
    private var lastRssi: Int = -200
    /**
     * Set only between a recorded CONNECTED event and the next disconnection report; a
     * DISCONNECTED broadcast is reported only while this is non-null.
     */
    private var lastConnectedSsid: String? = null
    private var connectionStartTime: Long = 0
    /**
     * True while a post-disconnect polling chain is pending, so overlapping disconnects do not
     * start a second chain.
     */
    private var isTrackingReconnect = false

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        wifiManager = applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        registerWifiMonitor()
        Logger.i(TAG, "onCreate: 服务启动 - 开始监控 Wi-Fi 状态")
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.i(TAG, "onStartCommand: 服务运行中")
        // 服务被杀后会自动重启
        return START_STICKY
    }

    override fun onDestroy() {
        super.onDestroy()
        // Broadcasts stop first, then the flag is cleared.
        unregisterWifiMonitor()
        isTrackingReconnect = false
        Logger.i(TAG, "onDestroy: 服务停止")
    }

    /**
     * 注册 Wi-Fi 状态变化监听
     */
    private fun registerWifiMonitor() {
        val filter = IntentFilter().apply {
            addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
            addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION)
            addAction(WifiManager.WIFI_STATE_CHANGED_ACTION)
            addAction(WifiManager.RSSI_CHANGED_ACTION)
            addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        }

        wifiStateReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                handleWifiStateChange(intent)
            }
        }

        // Registered without a Handler, so onReceive runs on the main thread, the same thread as
        // the polling Handler; the shared fields are touched only from that thread.
        registerReceiver(wifiStateReceiver, filter)
        Log.i(TAG, "registerWifiMonitor: 已注册 Wi-Fi 状态监听")
    }

    /**
     * 取消注册
     */
    private fun unregisterWifiMonitor() {
        try {
            // The catch covers unregisterReceiver throwing for a receiver that is not registered.
            wifiStateReceiver?.let { unregisterReceiver(it) }
            wifiStateReceiver = null
            Log.i(TAG, "unregisterWifiMonitor: 已取消注册")
        } catch (e: Exception) {
            Logger.e(TAG, "unregisterWifiMonitor: 异常 ${e.message}")
        }
    }

    /**
     * 处理 Wi-Fi 状态变化
     */
    private fun handleWifiStateChange(intent: Intent) {
        // Broadcasts without an action are dropped; other actions fall through the when without
        // effect.
        val action = intent.action ?: return
        val now = System.currentTimeMillis()
        val timeStr = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault()).format(Date(now))

        when (action) {
            WifiManager.NETWORK_STATE_CHANGED_ACTION -> {
                handleNetworkStateChange(intent, timeStr)
            }
            WifiManager.SUPPLICANT_STATE_CHANGED_ACTION -> {
                handleSupplicantStateChange(intent, timeStr)
            }
            WifiManager.WIFI_STATE_CHANGED_ACTION -> {
                // The two-argument overload is chosen by argument count, so this reaches the
                // WIFI_STATE_CHANGED handler, not this dispatcher again.
                handleWifiStateChange(intent, timeStr)
            }
            WifiManager.RSSI_CHANGED_ACTION -> {
                handleRssiChange(intent, timeStr)
            }
            ConnectivityManager.CONNECTIVITY_ACTION -> {
                handleConnectivityChange(intent, timeStr)
            }
        }
    }

    /**
     * 处理网络连接状态变化
     */
    private fun handleNetworkStateChange(intent: Intent, timeStr: String) {
        // NetworkInfo comes from the broadcast, but SSID, BSSID, RSSI, speed and IP come from the
        // manager's current connection info at handling time.
        val networkInfo = intent.getParcelableExtra<NetworkInfo>(WifiManager.EXTRA_NETWORK_INFO)
        val wifiInfo: WifiInfo? = wifiManager.connectionInfo

        @Suppress("DEPRECATION")
        val ssid = wifiInfo?.ssid?.replace("\"", "") ?: "<unknown>"
        val bssid = wifiInfo?.bssid ?: "00:00:00:00:00:00"
        val rssi = wifiInfo?.rssi ?: -200
        val linkSpeed = wifiInfo?.linkSpeed ?: 0
        val ipAddress = wifiInfo?.ipAddress?.let { intToIp(it) } ?: "0.0.0.0"

        val state = networkInfo?.detailedState ?: "UNKNOWN"
        val stateStr = "[$timeStr] NetworkState: $state, SSID: $ssid, BSSID: $bssid" +
                ", RSSI: $rssi dBm, Speed: $linkSpeed Mbps, IP: $ipAddress"

        Logger.i(TAG, stateStr)

        // 检测断连事件
        if (networkInfo?.state == NetworkInfo.State.DISCONNECTED && lastConnectedSsid != null) {
            logDisconnectionEvent(wifiInfo, timeStr)
            startPostDisconnectTracking()
        }

        // 记录连接成功
        if (networkInfo?.state == NetworkInfo.State.CONNECTED && ssid != "<unknown>") {
            lastConnectedSsid = ssid
            connectionStartTime = System.currentTimeMillis()
            Logger.i(TAG, "✅ Wi-Fi 已连接: $ssid (RSSI: $rssi dBm)")
        }
    }

    /**
     * Wi-Fi 断连后启动密集轮询，检测 SupplicantState 是否恢复。
     * 每 3 秒一次，共 10 次。
     */
    private fun startPostDisconnectTracking() {
        if (isTrackingReconnect) {
            Log.d(TAG, "已有追踪任务在运行，跳过本次触发")
            return
        }
        isTrackingReconnect = true

        val handler = Handler(Looper.getMainLooper())
        var attemptCount = 0
        val maxAttempts = 10

        // First poll runs 3 s after the disconnect; each failed poll reposts this same Runnable,
        // so polls fall at 3, 6, ... 30 s.
        handler.postDelayed(object : Runnable {
            override fun run() {
                attemptCount++
                val info = wifiManager.connectionInfo
                val supplicantState = info?.supplicantState

                Logger.i(TAG, "断连后追踪 #$attemptCount: supplicantState=$supplicantState, ssid=${info?.ssid}")

                // Any other state, including null when connection info is missing, counts as a
                // failed attempt.
                if (supplicantState == SupplicantState.COMPLETED) {
                    // 已重连，停止追踪
                    Logger.i(TAG, "✅ 断连后已成功重连，追踪结束")
                    isTrackingReconnect = false
                    return
                }

                // On the 10th failed poll the message reports 10 * 3 = 30 seconds; the flag is
                // cleared on both exits so the next disconnect can start a new chain.
                if (attemptCount >= maxAttempts) {
                    Logger.e(TAG, "🚨 断连后 ${maxAttempts * 3} 秒内始终无法重连，怀疑驱动卡死")
                    // The dump blocks on a shell process, so it runs off the main thread that runs
                    // this Runnable.
                    Thread { dumpDriverStateOnStuck() }.start()
                    isTrackingReconnect = false
                    return
                }

                handler.postDelayed(this, 3000)
            }
        }, 3000)
    }

    /**
     * 驱动卡死时通过 su 转储 dmesg 尾部、/proc/net/wireless 和网络接口列表，
     * 并写入 app 私有目录文件 logs/wifi_stuck_dmesg_时间戳.log。
     */
    private fun dumpDriverStateOnStuck() {
        try {
            val context = MainApplication.context
            val logDir = File(context.filesDir, "logs")
            if (!logDir.exists()) logDir.mkdirs()
            val timestamp = System.currentTimeMillis()
            val dmesgFile = File(logDir, "wifi_stuck_dmesg_$timestamp.log")

            // Commands go to the su shell's stdin in order and end with exit, so the shell
            // terminates and the reads below reach end of stream.
            val process = Runtime.getRuntime().exec("su")
            val os = DataOutputStream(process.outputStream)
            os.writeBytes("mkdir -p ${logDir.absolutePath}\n")
            // tee writes to the file and to stdout; this first tee truncates the file and later
            // ones append with -a, giving dmesg tail, wireless stats and interface names under
            // separator lines.
            os.writeBytes("dmesg -T | tail -100 | tee ${dmesgFile.absolutePath}\n")
            os.writeBytes("echo '---wireless---' | tee -a ${dmesgFile.absolutePath}\n")
            os.writeBytes("cat /proc/net/wireless | tee -a ${dmesgFile.absolutePath}\n")
            os.writeBytes("echo '---interfaces---' | tee -a ${dmesgFile.absolutePath}\n")
            os.writeBytes("ls /sys/class/net/ | tee -a ${dmesgFile.absolutePath}\n")
            // The file is created by the root shell; mode 666 lets the app process read it
            // afterwards.
            os.writeBytes("chmod 666 ${dmesgFile.absolutePath}\n")
            os.writeBytes("exit\n")
            os.flush()
            // The captured stdout mirrors the file content and is copied into the error log.
            val stdout = process.inputStream.bufferedReader().readText()
            val stderr = process.errorStream.bufferedReader().readText()
            process.waitFor()
            Logger.e(TAG, "驱动卡死状态转储 (已保存至 ${dmesgFile.absolutePath}):\n$stdout")
            if (stderr.isNotBlank()) Logger.e(TAG, "转储过程 stderr: $stderr")
        } catch (e: Exception) {
            Logger.e(TAG, "转储失败: ${e.message}")
        }
    }

    /**
     * 处理 Supplicant 状态变化 - 驱动层认证/信令状态
     */
    private fun handleSupplicantStateChange(intent: Intent, timeStr: String) {
        // Extras are read by literal key names; an absent error defaults to -1, treated as no
        // error.
        val newState = intent.getParcelableExtra<SupplicantState>("newState")
        val error = intent.getIntExtra(
            "supplicantError",
            -1,
        )

        val errorStr = when (error) {
            -1 -> "无错误"
            WifiManager.ERROR_AUTHENTICATING -> "ERROR_AUTHENTICATING (认证失败)"
            else -> "Unknown error: $error"
        }

        val stateStr = "[$timeStr] SupplicantState 变化: $newState, error: $errorStr"
        Logger.i(TAG, stateStr)

        if (error != -1) {
            Logger.e(TAG, "⚠️⚠️⚠️ Supplicant 错误: $errorStr")
        }
    }

    /**
     * 处理 Wi-Fi 状态变化
     */
    @Suppress("DEPRECATION")
    private fun handleWifiStateChange(intent: Intent, timeStr: String) {
        val wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN)
        val stateStr = when (wifiState) {
            WifiManager.WIFI_STATE_ENABLING -> "ENABLING"
            WifiManager.WIFI_STATE_ENABLED -> "ENABLED"
            WifiManager.WIFI_STATE_DISABLING -> "DISABLING"
            WifiManager.WIFI_STATE_DISABLED -> "DISABLED"
            else -> "UNKNOWN"
        }

        Logger.i(TAG, "[$timeStr] Wi-Fi 状态: $stateStr")
    }

    /**
     * 处理 RSSI 变化
     *
     * - < -90 dBm：信号极弱，记录警告
     */
    private fun handleRssiChange(intent: Intent, timeStr: String) {
        val newRssi = intent.getIntExtra(WifiManager.EXTRA_NEW_RSSI, -200)
        // Measured against the last logged value, not the previous broadcast: from -60, readings
        // -62 and -64 are skipped and -65 (delta -5) is logged and becomes the new baseline.
        val delta = newRssi - lastRssi

        // 只记录 RSSI 变化超过 5 dBm 的情况
        if (kotlin.math.abs(delta) >= 5) {
            Logger.d(TAG, "[$timeStr] RSSI 变化: $lastRssi → $newRssi dBm")

            // Only readings that also pass the 5 dB filter warn, so a steady -95 dBm warns once.
            if (newRssi < -90) {
                Logger.w(TAG, "⚠️ 信号极弱: $newRssi dBm")
            }

            lastRssi = newRssi
        }
    }

    /**
     * 处理网络连接状态变化
     */
    private fun handleConnectivityChange(intent: Intent, timeStr: String) {
        @Suppress("DEPRECATION")
        val activeNetwork = connectivityManager.activeNetworkInfo
        val isConnected = activeNetwork?.isConnected == true

        Logger.d(TAG, "[$timeStr] Connectivity: isConnected=$isConnected" +
                ", type=${activeNetwork?.typeName ?: "NONE"}")
    }

    /**
     * 记录断连事件
     */
    @Suppress("DEPRECATION")
    private fun logDisconnectionEvent(wifiInfo: WifiInfo?, timeStr: String) {
        // The header and link details are appended synchronously, so SSID and duration are read
        // before being cleared below.
        val sb = StringBuilder()
        sb.appendLine("==================== 🔴 断连事件 ====================")
        sb.appendLine("时间: $timeStr")
        sb.appendLine("上次连接 SSID: $lastConnectedSsid")
        // Example: a report 125400 ms after connecting gives 125 seconds through integer division.
        sb.appendLine("连接持续时间: ${(System.currentTimeMillis() - connectionStartTime) / 1000} 秒")

        wifiInfo?.let {
            sb.appendLine("最后 BSSID: ${it.bssid}")
            sb.appendLine("最后 RSSI: ${it.rssi} dBm")
            sb.appendLine("最后 LinkSpeed: ${it.linkSpeed} Mbps")
            sb.appendLine("最后 IP: ${intToIp(it.ipAddress)}")
        }

        // 尝试读取 wpa_supplicant 状态
        sb.appendLine("\n--- 尝试读取 wpa_supplicant 状态 ---")
        // The wpa_cli query blocks on a su process, so a new thread appends to the same builder
        // and logs the whole report once the command finishes or fails.
        Thread {
        try {
            val process = Runtime.getRuntime().exec("su")
            val os = DataOutputStream(process.outputStream)
            os.writeBytes("wpa_cli -i wlan0 status\n")
            os.writeBytes("exit\n")
            os.flush()
            val output = process.inputStream.bufferedReader().readText()
            val error = process.errorStream.bufferedReader().readText()
            val exitCode = process.waitFor()
            sb.appendLine("exitCode: $exitCode")
            if (output.isNotBlank()) sb.appendLine("stdout:\n$output")
            if (error.isNotBlank()) sb.appendLine("stderr:\n$error")
            os.close()
        } catch (e: Exception) {
            sb.appendLine("无法读取 wpa_cli 状态: ${e.message}")
            sb.appendLine(e.stackTraceToString())
        }

        sb.appendLine("====================================================")

        Logger.e(TAG, sb.toString())
        }.start()

        // Clearing here makes further DISCONNECTED broadcasts skip the report until a new
        // CONNECTED event sets the SSID again.
        lastConnectedSsid = null
        connectionStartTime = 0
    }

    /**
     * The lowest byte becomes the first octet: 0x0101A8C0 gives 192.168.1.1.
     */
    private fun intToIp(ip: Int): String {
        return String.format(
            "%d.%d.%d.%d",
            ip and 0xFF, (ip shr 8) and 0xFF, (ip shr 16) and 0xFF, (ip shr 24) and 0xFF
        )
    }
}
