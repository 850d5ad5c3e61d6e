/*
 * Polls Wi-Fi health every 30 seconds on its own background thread. After three abnormal checks in
 * a row, it dumps kernel and wireless state to the log and toggles Wi-Fi off and on. start posts a
 * self-rescheduling task, and each run of that task reads WifiManager state and the wlan0 link
 * details, pings the DHCP gateway when an IP address is held, and updates one shared failure
 * counter. A check is abnormal when Wi-Fi is on with an address but the ping fails, when the check
 * takes over 5 seconds, or when it throws; any other result clears the counter, and so does a
 * completed recovery.
 */
package com.galrenex.nspanelpro.utils

import android.content.Context
import android.net.wifi.WifiManager
import android.os.Handler
import android.os.HandlerThread
import android.util.Log
import com.galrenex.common.log.Logger
import com.galrenex.nspanelpro.ui.base.MainApplication
import java.io.BufferedReader
import java.io.File
import java.io.InputStreamReader
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Wi-Fi 健康检查器
 * 定期检测 Wi-Fi 驱动状态，连续异常时发出警报并尝试恢复
 */
object WifiHealthChecker {
    /**
     * Every state field is touched only from the checker's handler thread and the public start and
     * stop methods, which callers are expected to use from the main thread.
     */
    private const val TAG = "WifiHealthChecker"
    /**
     * The delay is counted from the end of each check, so the real period is 30 s plus however
     * long the check itself took.
     */
    private const val CHECK_INTERVAL_MS = 30_000L  // 每 30 秒检查一次
    private const val MAX_CONSECUTIVE_FAILURES = 3
    /**
     * This covers the whole check, including the ip command and a ping that can wait up to 2 s on
     * its own.
     */
    private const val SLOW_CHECK_THRESHOLD_MS = 5000L  // 超过 5 秒视为异常

    /**
     * Checks run on a dedicated background looper, so each ping can block that thread for about
     * 2 seconds, and a recovery attempt for 2 more.
     */
    private val handler = Handler(HandlerThread(TAG).apply { start() }.looper)
    /**
     * Volatile because it is written by start and stop but read by the task on the handler thread.
     */
    @Volatile
    private var isRunning = false
    /**
     * Number of abnormal checks in a row; reaching MAX_CONSECUTIVE_FAILURES triggers the dump and
     * recovery.
     */
    var consecutiveFailures = 0
        private set
    /**
     * Wall-clock millis of the last check that finished without throwing; it stays 0 until one
     * does.
     */
    var lastCheckTime = 0L
        private set

    private val healthCheckTask = object : Runnable {
        override fun run() {
            performHealthCheck()
            // The next run is scheduled only after this one ends, so runs never overlap, and a
            // stop during a run prevents the repost.
            if (isRunning) {
                handler.postDelayed(this, CHECK_INTERVAL_MS)
            }
        }
    }

    /**
     * 启动健康检查
     */
    fun start() {
        // The guard keeps a second start from posting another copy of the task, which would double
        // the check rate.
        if (isRunning) {
            Log.w(TAG, "健康检查已在运行")
            return
        }

        isRunning = true
        consecutiveFailures = 0
        // Posting without a delay makes the first check run at once, not 30 s later.
        handler.post(healthCheckTask)
        Logger.i(TAG, "健康检查已启动，检查间隔: ${CHECK_INTERVAL_MS}ms")
    }

    /**
     * 停止健康检查
     */
    fun stop() {
        isRunning = false
        // This drops a pending run; a run already executing sees isRunning false and does not
        // repost.
        handler.removeCallbacks(healthCheckTask)
        Logger.i(TAG, "健康检查已停止")
    }

    /**
     * 执行健康检查
     */
    private fun performHealthCheck() {
        val startTime = System.currentTimeMillis()

        try {
            val wifiManager = MainApplication.context.getSystemService(Context.WIFI_SERVICE) as WifiManager
            val wifiEnabled = wifiManager.isWifiEnabled
            val wifiInfo = wifiManager.connectionInfo
            // Quotes are stripped because Android reports the SSID wrapped in double quotes.
            val ssid = wifiInfo?.ssid?.replace("\"", "") ?: "<unknown>"
            // -200 and 0 are fallbacks for missing connection info; 0 for the IP also means no
            // address, which skips the ping.
            val rssi = wifiInfo?.rssi ?: -200
            val ipAddress = wifiInfo?.ipAddress ?: 0

            // 获取接口详细状态
            val interfaceDetail = getInterfaceDetail("wlan0")
            val interfaceUp = interfaceDetail.contains("UP") && !interfaceDetail.contains("DORMANT")

            // 尝试 ping 测试（检测实际连通性）
            val isActuallyReachable = if (wifiEnabled && ipAddress != 0) {
                isNetworkActuallyReachable()
            } else {
                false
            }

            val elapsed = System.currentTimeMillis() - startTime

            Logger.d(TAG, "健康检查: wifiEnabled=$wifiEnabled, interfaceUp=$interfaceUp, ssid=$ssid, rssi=${rssi}dBm, reachable=$isActuallyReachable, interfaceDetail=[$interfaceDetail], 耗时=${elapsed}ms")

            // 🔥 关键：接口状态正常但网络不通 → 驱动假死！
            if (wifiEnabled && ipAddress != 0 && !isActuallyReachable) {
                consecutiveFailures++
                Logger.e(TAG, "⚠️⚠️⚠️ 接口状态正常但网络不通！可能是驱动假死，连续异常: $consecutiveFailures")

                if (consecutiveFailures >= MAX_CONSECUTIVE_FAILURES) {
                    handleDriverHang()
                }
            } else if (elapsed > SLOW_CHECK_THRESHOLD_MS) {
                consecutiveFailures++

                if (consecutiveFailures >= MAX_CONSECUTIVE_FAILURES) {
                    handleDriverHang()
                }
            } else if (consecutiveFailures > 0) {
                consecutiveFailures = 0
            }

            lastCheckTime = System.currentTimeMillis()

        } catch (e: Exception) {
            // Exceptions count toward the same streak, but lastCheckTime is not updated on this
            // path.
            consecutiveFailures++
            Logger.e(TAG, "健康检查异常: ${e.message}, 连续失败: $consecutiveFailures", e)

            if (consecutiveFailures >= MAX_CONSECUTIVE_FAILURES) {
                handleDriverHang()
            }
        }
    }

    /**
     * 获取接口详细状态（包含完整输出）
     */
    private fun getInterfaceDetail(interfaceName: String): String {
        return try {
            // Returns the full trimmed output; on an exception it returns a message string, so the
            // check goes on.
            val process = Runtime.getRuntime().exec("ip link show $interfaceName")
            val reader = BufferedReader(InputStreamReader(process.inputStream))
            val output = reader.readText()
            reader.close()
            output.trim()
        } catch (e: Exception) {
            "查询失败: ${e.message}"
        }
    }

    /**
     * 检查网络实际连通性（使用 ping）
     */
    private fun isNetworkActuallyReachable(): Boolean {
        return try {
            val wifiManager = MainApplication.context.getSystemService(Context.WIFI_SERVICE) as WifiManager
            val gateway = wifiManager.dhcpInfo?.gateway ?: 0
            // The gateway int holds the address low byte first, so the value 0x0101A8C0 becomes
            // 192.168.1.1. With no gateway, a fixed literal target is used.
            val target = if (gateway != 0) "${gateway and 0xff}.${gateway shr 8 and 0xff}.${gateway shr 16 and 0xff}.${gateway ushr 24}" else "8.8.8.8"
            // This sends one packet with a 2 s reply timeout; exit code 0 means a reply came back.
            val process = Runtime.getRuntime().exec("ping -c 1 -W 2 $target")
            process.waitFor() == 0
        } catch (e: Exception) {
            false
        }
    }

    /**
     * 检查网络接口状态（使用 ip 命令）
     */
    private fun isInterfaceUp(interfaceName: String): Boolean {
        return try {
            val process = Runtime.getRuntime().exec("ip link show $interfaceName")
            val reader = BufferedReader(InputStreamReader(process.inputStream))
            val output = reader.readLine()
            reader.close()

            val isUp = output?.contains("UP") == true
            Log.d(TAG, "Interface $interfaceName: $output")
            isUp
        } catch (e: Exception) {
            Log.e(TAG, "检查接口状态失败: ${e.message}")
            false
        }
    }

    /**
     * 处理驱动卡死
     */
    private fun handleDriverHang() {
        // The dump runs before recovery, so the logged state is the state before Wi-Fi is toggled.
        val message = "🚨🚨🚨 检测到 Wi-Fi 驱动可能卡死！连续失败: $consecutiveFailures 次"
        Logger.e(TAG, message)

        // 转储系统状态
        dumpSystemState()

        // 尝试自动恢复
        attemptRecovery()
    }

    /**
     * 转储系统状态（用于调试）
     */
    private fun dumpSystemState() {
        val sb = StringBuilder()
        sb.appendLine("========== 系统状态转储 ==========")
        sb.appendLine("时间: ${SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault()).format(Date())}")
        sb.appendLine("连续失败次数: $consecutiveFailures")
        sb.appendLine("")

        // dmesg 最后 50 行
        sb.appendLine("--- dmesg (最后 50 行) ---")
        try {
            val process = Runtime.getRuntime().exec("dmesg | tail -50")
            val reader = BufferedReader(InputStreamReader(process.inputStream))
            var line: String?
            while (reader.readLine().also { line = it } != null) {
                sb.appendLine(line)
            }
            reader.close()
        } catch (e: Exception) {
            sb.appendLine("无法读取 dmesg: ${e.message}")
        }

        // /proc/net/wireless
        sb.appendLine("")
        sb.appendLine("--- /proc/net/wireless ---")
        try {
            val wirelessFile = File("/proc/net/wireless")
            // The file is read only when it exists; otherwise a note goes into the dump.
            if (wirelessFile.exists()) {
                sb.appendLine(wirelessFile.readText())
            } else {
                sb.appendLine("文件不存在")
            }
        } catch (e: Exception) {
            sb.appendLine("读取失败: ${e.message}")
        }

        sb.appendLine("=================================")

        Logger.e(TAG, sb.toString())
    }

    /**
     * 尝试自动恢复 Wi-Fi
     */
    private fun attemptRecovery() {
        Logger.i(TAG, "开始尝试自动恢复 Wi-Fi...")

        try {
            val wifiManager = MainApplication.context.getSystemService(Context.WIFI_SERVICE) as WifiManager

            // 方案1: 关闭并重新启动 Wi-Fi
            Logger.i(TAG, "恢复方案 1: 关闭 Wi-Fi")
            // The off and on toggle with a 2 s gap is done on the calling thread, which is the
            // checker's background thread.
            wifiManager.setWifiEnabled(false)
            // This blocks the handler thread, so the next scheduled check is delayed by these 2 s
            // as well.
            Thread.sleep(2000)

            Logger.i(TAG, "恢复方案 1: 启用 Wi-Fi")
            wifiManager.setWifiEnabled(true)

            // The streak is cleared after re-enabling, so three more abnormal checks are needed
            // before another recovery.
            Logger.i(TAG, "Wi-Fi 已重启，等待恢复...")

            // 重置失败计数
            consecutiveFailures = 0

        } catch (e: Exception) {
            // The counter is left as it is here, so the very next abnormal check triggers recovery
            // again.
            Logger.e(TAG, "自动恢复失败: ${e.message}", e)

            // 如果重启也失败，记录断电重启建议
            notifyUserToReboot()
        }
    }

    /**
     * 记录需要断电重启设备的提示
     */
    private fun notifyUserToReboot() {
        Logger.e(TAG, "🚨 Wi-Fi 驱动异常，建议断电重启设备")
    }

    /**
     * 手动触发健康检查（用于调试）
     */
    fun performManualCheck() {
        Log.i(TAG, "手动触发健康检查")
        // Runs on the same handler, so it is serialized with scheduled checks and does not change
        // their schedule; it also runs when the checker is not started.
        handler.post { performHealthCheck() }
    }
}
