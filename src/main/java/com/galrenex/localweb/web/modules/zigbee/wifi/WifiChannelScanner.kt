/*
 * Scans for nearby WiFi networks and scores each 2.4 GHz channel from 1 to 13 by how crowded it
 * is. scanWifiChannels waits for a fresh scan through awaitScanResults, or falls back to the
 * cached results on timeout. It then tallies the access points and their signal strength per
 * channel and passes those totals to congestionIndex, which also weights adjacent and
 * second-neighbour channels. currentWifiChannel separately maps the connected network's frequency
 * to a channel number.
 */
package com.galrenex.localweb.web.modules.zigbee.wifi

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import com.galrenex.common.log.Logger
import com.galrenex.localweb.web.modules.zigbee.protocol.ChannelInfo
import com.galrenex.localweb.web.modules.zigbee.protocol.wifiChannelFreq
import com.galrenex.localweb.web.modules.zigbee.protocol.wifiFreqToChannel
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull

private const val TAG = "WifiChannelScanner"

/** WiFi 扫描超时（毫秒） */
private const val SCAN_TIMEOUT_MS = 6000L

private const val WIFI_CHANNEL_MIN = 1
private const val WIFI_CHANNEL_MAX = 13

/**
 * 扫描 WiFi 所有 2.4GHz 通道，返回 [ChannelInfo] 列表。
 *
 * - 等待 [WifiManager.SCAN_RESULTS_AVAILABLE_ACTION] 广播，最多 [SCAN_TIMEOUT_MS]ms。
 * - 超时后直接读取 [WifiManager.getScanResults] 缓存（可能已有系统最近一次扫描结果）。
 */
suspend fun scanWifiChannels(context: Context): List<ChannelInfo> {
    val appCtx = context.applicationContext
    val wifiManager = appCtx.getSystemService(Context.WIFI_SERVICE) as? WifiManager
        ?: return emptyList()

    // When the timeout fires, the coroutine is cancelled, invokeOnCancellation unregisters the
    // receiver, and the cached results from the last system scan are used.
    val results = withTimeoutOrNull(SCAN_TIMEOUT_MS) {
        awaitScanResults(context, wifiManager)
    } ?: wifiManager.scanResults.orEmpty()

    // 统计各通道 AP 数量（加权：信号强则拥挤感重）
    val apCount = IntArray(14)
    // Both arrays are sized 14 so a channel number indexes them directly; index 0 stays unused.
    val signalSum = DoubleArray(14)
    for (r in results) {
        val ch = wifiFreqToChannel(r.frequency) ?: continue
        // Maps dBm onto 0 to 100: -100 dBm gives 0, -70 gives 60, and -50 or stronger gives 100.
        val signalPct = ((r.level + 100) * 2.0).coerceIn(0.0, 100.0)
        apCount[ch]++
        signalSum[ch] += signalPct
    }

    // Every channel gets an entry, even one with no networks, whose index then comes only from its
    // neighbours.
    return (WIFI_CHANNEL_MIN..WIFI_CHANNEL_MAX).map { ch ->
        val (freq, extra) = wifiChannelFreq(ch)
        ChannelInfo(
            freq,
            extra,
            congestionIndex(ch, apCount, signalSum),
            ch,
        )
    }
}

/**
 * 获取设备当前连接的 WiFi 通道（无 WifiManager 或频率无法换算时返回 null）。
 */
fun currentWifiChannel(context: Context): Int? {
    val wifiManager = context.applicationContext
        .getSystemService(Context.WIFI_SERVICE) as? WifiManager
        ?: return null

    @Suppress("DEPRECATION")
    val freq = wifiManager.connectionInfo.frequency
    // Returns null when wifiFreqToChannel cannot map the frequency.
    return wifiFreqToChannel(freq)
}

// 计算指定通道的加权拥挤指数：自身 × 1.0 + 相邻 × 0.5 + 二阶 × 0.25
private fun countAt(counts: IntArray, idx: Int) = if (idx in 1..13) counts[idx] else 0
/**
 * Channels outside 1 to 13 count as empty, so channels 1 and 13 have fewer neighbours adding to
 * their score.
 */
private fun qualityAt(qualities: DoubleArray, idx: Int) = if (idx in 1..13) qualities[idx] else 0.0

private fun congestionIndex(
    ch: Int,
    apCount: IntArray,
    signalSum: DoubleArray,
): Double {
    // Each network adds 200 and each signal percentage point adds 0.2, so a full-strength network
    // contributes 220.
    val slotMs = 200
    // self
    val self = countAt(apCount, ch) * slotMs + qualityAt(signalSum, ch) * 0.2
    // 仅统计 1-13 范围内的相邻通道
    val adjSlots = countAt(apCount, ch - 1) + countAt(apCount, ch + 1)
    val adjQuality = qualityAt(signalSum, ch - 1) + qualityAt(signalSum, ch + 1)
    val adjCwMs = adjSlots * slotMs + adjQuality * 0.2
    // 记录二阶
    val secSlots = countAt(apCount, ch - 2) + countAt(apCount, ch + 2)
    val secQuality = qualityAt(signalSum, ch - 2) + qualityAt(signalSum, ch + 2)
    val secCwMs = secSlots * slotMs + secQuality * 0.2

    // Example: one network at 60% on channel 6 and one at 100% on channel 7. Channel 6 scores 212
    // + 220 × 0.5 = 322.
    return self +
        adjCwMs * 0.5 +
        secCwMs * 0.25
}

/**
 * 挂起等待 WiFi 扫描完成广播。
 * 若 [android.net.wifi.WifiManager.startScan] 返回 false，不等广播直接读缓存。
 */
private suspend fun awaitScanResults(
    context: Context,
    wifiManager: WifiManager,
): List<ScanResult> =
    suspendCancellableCoroutine { cont ->
        val appCtx = context.applicationContext
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(ctx: Context?, intent: Intent) {
                // Unregistering first keeps the receiver from acting twice. runCatching absorbs
                // the error if cancellation already removed it.
                runCatching { appCtx.unregisterReceiver(this) }
                // The isActive check stops a late broadcast from resuming a continuation that was
                // already cancelled or resumed.
                if (cont.isActive) cont.resume(wifiManager.scanResults.orEmpty())
            }
        }
        cont.invokeOnCancellation { runCatching { appCtx.unregisterReceiver(receiver) } }
        // The receiver is registered before startScan so that a quick broadcast is not missed.
        appCtx.registerReceiver(
            receiver,
            IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION),
        )
        @Suppress("DEPRECATION")
        val started = wifiManager.startScan()
        Logger.d(TAG, "startScan success=$started")
        // A refused scan sends no broadcast, so the cached results are returned immediately.
        if (!started) {
            runCatching { appCtx.unregisterReceiver(receiver) }
            if (cont.isActive) cont.resume(wifiManager.scanResults.orEmpty())
        }
    }
