/*
 * Samples CPU load, CPU temperature, system memory and the resident memory of this app's
 * processes, and writes them to the log as nested maps. startMonitoring starts a coroutine on the
 * IO dispatcher. Every ten minutes it builds a Snapshot through collect, adds it to running sums
 * via updateAvg, then logs the current values beside averages of those sums. logCollectSnapshot
 * logs a one-off Snapshot and leaves the sums untouched. The sums and per-process maps are
 * object-wide state.
 */
package com.galrenex.nspanelpro.manager

import android.app.ActivityManager
import android.content.Context
import com.galrenex.common.log.Logger
import com.galrenex.common.setting_config.SystemSettingManager
import com.galrenex.common.utils.VersionUtils
import com.galrenex.nspanelpro.utils.AnomalyRecorder
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

object PerformanceMonitor {

    private const val TAG = "PerformanceMonitor"
    /**
     * Ten minutes between samples, in milliseconds.
     */
    private const val MONITOR_INTERVAL = 600_000L
    private const val MAX_SAMPLES = 288

    data class ProcMem(
        val name: String,
        val pid: Int,
        val memMb: Float,
        val percent: Float
    )

    data class Snapshot(
        val time: Long,
        val cpuLoad: List<Float>,
        val cpuLoad5: Float,

        val cpuTemp: Float,

        val sysUsedMb: Float,
        val sysTotalMb: Float,
        val sysPercent: Float,

        val appTotalMb: Float,
        val appTotalPercent: Float,

        val processes: List<ProcMem>
    )

    /**
     * Handle of the sampling loop; null while stopped.
     */
    private var monitoringJob: Job? = null

    /**
     * Running totals that avg divides by sampleCount to give the logged averages.
     */
    private var sampleCount = 0
    private var cpuSum = 0f
    private var sysUsedMbSum = 0f
    private var cpuTempSum = 0f
    private var sysPercentSum = 0f
    private var appTotalMbSum = 0f
    private var appTotalPercentSum = 0f

    /**
     * Per-process totals are keyed by process name, not pid, so a restarted process keeps adding
     * to the same entry.
     */
    private val processMemSum = mutableMapOf<String, Float>()
    private val processPercentSum = mutableMapOf<String, Float>()

    private var lastTotalCpu = 0L
    private var lastIdleCpu = 0L

    /**
     * Stopping first means the previous loop is cancelled before monitoringJob is replaced. The
     * first sample is taken at once, and the loop sleeps afterwards. Cancellation ends the loop at
     * the next delay or isActive check.
     */
    fun startMonitoring(context: Context) {
        stopMonitoring()
        monitoringJob = CoroutineScope(Dispatchers.IO).launch {
            while (isActive) {
                recordSample(context)
                delay(MONITOR_INTERVAL)
            }
        }
    }

    fun stopMonitoring() {
        monitoringJob?.cancel()
        monitoringJob = null
    }

    fun logCollectSnapshot(context: Context) {
        logPerformanceSnapshot(collect(context))
    }

    /**
     * updateAvg runs before logging, so the logged averages include this sample. After the first
     * sample, sampleCount is 1 and every average equals its current value.
     */
    private fun recordSample(context: Context) {
        val snap = collect(context)
        updateAvg(snap)
        logPerformanceInfo(snap)
        Logger.d(TAG, "MainActivity 重复启动异常记录监听： ${AnomalyRecorder.dump()}")
    }

    private fun resetStats() {
        Logger.d(TAG, "达到最大采样次数 $MAX_SAMPLES，重置统计窗口")
        sampleCount = 0
        cpuSum = 0f
        sysUsedMbSum = 0f
        cpuTempSum = 0f
        sysPercentSum = 0f
        appTotalMbSum = 0f
        appTotalPercentSum = 0f
        processMemSum.clear()
        processPercentSum.clear()
        lastTotalCpu = 0
        lastIdleCpu = 0
    }

    private fun collect(context: Context): Snapshot {
        val loadAvg = getLoadAvg()
        // Index 1 is the five-minute load average; an empty list from a failed read gives 0f.
        val cpuLoad5 = loadAvg.getOrNull(1) ?: 0f
        val cpuTemp = SystemSettingManager.getCpuTemperature()

        val mem = SystemSettingManager.getSystemMemoryInfo(context)

        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // The prefix match also includes this package's extra processes, named like
        // "<package>:remote". A null list becomes empty, giving an app total of zero.
        val apps = am.runningAppProcesses?.filter {
            it.processName.startsWith(context.packageName)
        } ?: emptyList()

        // The total is summed inside map, so it and the per-process list come from the same statm
        // reads.
        var appTotalRss = 0L
        val list = apps.map {
            val rssBytes = getProcessRssBytes(it.pid)
            appTotalRss += rssBytes
            val mb = toMb(rssBytes)
            ProcMem(
                name = it.processName,
                pid = it.pid,
                memMb = mb,
                percent = percentMb(mb, mem.systemTotal)
            )
        }

        return Snapshot(
            time = System.currentTimeMillis(),
            cpuLoad = loadAvg,
            cpuLoad5 = cpuLoad5,
            cpuTemp = cpuTemp,
            sysUsedMb = mem.systemUsed,
            sysTotalMb = mem.systemTotal,
            sysPercent = percentMb(mem.systemUsed, mem.systemTotal),
            appTotalMb = toMb(appTotalRss),
            appTotalPercent = percentMb(toMb(appTotalRss), mem.systemTotal),
            processes = list
        )
    }

    /**
     * The first three fields of /proc/loadavg are the 1-, 5- and 15-minute averages. For example,
     * "0.52 0.48 0.40 1/234 5678" gives [0.52, 0.48, 0.40]. Any read or parse error gives an empty
     * list.
     */
    fun getLoadAvg(): List<Float> = try {
        File("/proc/loadavg").readText()
            .trim()
            .split(" ")
            .take(3)
            .map { it.toFloat() }
    } catch (e: Exception) {
        Logger.e(TAG, "获取平均 CPU 负载失败: ${e.message}")
        emptyList()
    }

    private fun getProcessRssBytes(pid: Int): Long = try {
        // When VersionUtils.is278() holds, the file is read through su as user 0, and the read is
        // allowed 800 ms.
        val statm = if (VersionUtils.is278()) {
            val process = Runtime.getRuntime().exec(
                arrayOf("su", "0", "sh", "-c", "cat /proc/$pid/statm")
            )

            val finished = process.waitFor(800, TimeUnit.MILLISECONDS)

            if (!finished) {
                Logger.w(TAG, "获取RSS超时, pid=$pid")
                process.destroyForcibly()
                // This returns from getProcessRssBytes itself, so a read that does not finish
                // counts as zero bytes.
                return 0
            }

            process.inputStream.bufferedReader().readText()
                .trim()
                .split(" ")
        } else {
            // The second statm field is the resident size in pages, multiplied by 4096 bytes per
            // page. For example, 5000 pages gives 20,480,000 bytes, about 19.53 MB. Short output
            // or a parse error falls to the catch and gives 0.
            File("/proc/$pid/statm")
                .readText()
                .split(" ")
        }

        // RSS(pages) 转 bytes
        statm[1].toLong() * 4096
    } catch (e: Exception) {
        Logger.e(TAG, "获取进程RSS失败: ${e.message}")
        0
    }

    /**
     * Adds one snapshot to every running sum; per-process entries are created at 0f the first time
     * a name appears.
     */
    private fun updateAvg(s: Snapshot) {
        sampleCount++
        cpuSum += s.cpuLoad5
        cpuTempSum += s.cpuTemp
        sysUsedMbSum += s.sysUsedMb
        sysPercentSum += s.sysPercent
        appTotalMbSum += s.appTotalMb
        appTotalPercentSum += s.appTotalPercent

        s.processes.forEach {
            processMemSum[it.name] = (processMemSum[it.name] ?: 0f) + it.memMb
            processPercentSum[it.name] = (processPercentSum[it.name] ?: 0f) + it.percent
        }
    }

    /**
     * Per-process sums are also divided by the overall sampleCount, not by how many samples that
     * process appeared in. For example, a cpuSum of 7.5 after 3 samples gives 2.5.
     */
    private fun avg(v: Float) = if (sampleCount == 0) 0f else v / sampleCount

    private fun logPerformanceInfo(s: Snapshot) {
        // associate keeps only the last process when two share a name.
        val detail = s.processes.associate { p ->
            p.name to mapOf(
                "pid" to p.pid,
                "mem_mb" to p.memMb.mb(),
                "mem_mb_avg" to avg(processMemSum[p.name] ?: 0f).mb(),
                "mem_percent" to p.percent.percent(),
                "mem_percent_avg" to avg(processPercentSum[p.name] ?: 0f).percent()
            )
        }

        val info = mapOf(
            "response_time" to formatTime(s.time),

            "os" to mapOf(
                "cpu_load" to s.cpuLoad,
                "cpu_load5_avg" to avg(cpuSum).twoDecimal(),

                "cpu_temperature" to s.cpuTemp.celsius(),
                "cpu_temperature_avg" to avg(cpuTempSum).celsius(),

                "mem_used_mb" to s.sysUsedMb.mb(),
                "mem_used_mb_avg" to avg(sysUsedMbSum).mb(),

                "mem_usage_percent" to s.sysPercent.percent(),
                "mem_usage_percent_avg" to avg(sysPercentSum).percent()
            ),

            "process" to mapOf(
                "app_total_mb" to s.appTotalMb.mb(),
                "app_total_mb_avg" to avg(appTotalMbSum).mb(),

                "app_total_percent" to s.appTotalPercent.percent(),
                "app_total_percent_avg" to avg(appTotalPercentSum).percent(),

                "detail" to detail

            ),

            "samples" to sampleCount
        )

        Logger.d(TAG, "性能监控数据：$info")
    }

    /**
     * Logs only current values, with no averages or sample count, since logCollectSnapshot does
     * not update the sums.
     */
    private fun logPerformanceSnapshot(s: Snapshot) {
        val processArray = s.processes.map { p ->
            mapOf(
                "name" to p.name,
                "pid" to p.pid,
                "memMb" to p.memMb.mb(),
                "percent" to p.percent.percent()
            )
        }

        val snapshot = mapOf(
            "time" to formatTime(s.time),

            "cpuLoad" to s.cpuLoad,
            "cpuTemp" to s.cpuTemp.celsius(),

            "sysUsedMb" to s.sysUsedMb.mb(),
            "sysPercent" to s.sysPercent.percent(),

            "appTotalMb" to s.appTotalMb.mb(),
            "appTotalPercent" to s.appTotalPercent.percent(),

            "processes" to processArray
        )

        Logger.d(TAG, "当前性能数据：$snapshot")
    }

    /**
     * Rounds to two decimals and adds a unit, so 19.53125f prints as "19.53MB".
     */
    private fun Float.twoDecimal() = "%.2f".format(this)
    private fun Float.mb() = "${twoDecimal()}MB"
    private fun Float.percent() = "${twoDecimal()}%"
    private fun Float.celsius() = "${twoDecimal()}℃"

    private fun formatTime(ts: Long): String =
        SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
            .format(Date(ts))

    /**
     * For example, 512 of 2048 MB gives 25. A zero total gives 0 rather than NaN or Infinity.
     */
    private fun percentMb(partMb: Float, totalMb: Float): Float =
        if (totalMb == 0f) 0f else partMb * 100f / totalMb

    /**
     * For example, 1,048,576 bytes gives 1.0.
     */
    private fun toMb(bytes: Long): Float = bytes / 1024f / 1024f
}
