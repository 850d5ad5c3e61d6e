/*
 * Receives network metric snapshots and routes each one to an aggregator by its type. A background
 * coroutine logs a summary from the aggregators at a fixed interval. start launches the periodic
 * drain once. stop cancels the tracked jobs, clears the aggregators and allows a new start. record
 * does not check whether the monitor is started.
 */
package com.galrenex.common.manager.network.quality

import android.util.Log
import com.galrenex.common.log.Logger
import com.galrenex.common.manager.network.quality.core.NetworkMetricsAggregator
import com.galrenex.common.manager.network.quality.core.NetworkMetricsRecorder
import com.galrenex.common.manager.network.quality.core.NetworkMetricsSnapshot
import com.galrenex.common.manager.network.quality.core.NetworkMetricsSummary
import com.galrenex.common.manager.network.quality.http.HttpMetricsAggregator
import com.galrenex.common.manager.network.quality.http.HttpMetricsSnapshot
import com.galrenex.common.manager.network.quality.icmp.IcmpMetricsAggregator
import com.galrenex.common.manager.network.quality.icmp.IcmpMetricsSnapshot
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

object NetworkQualityMonitor : NetworkMetricsRecorder {

    private const val TAG = "NetworkQualityMonitor"

    // 汇总采样频率，默认 20 分钟
    private const val SUMMARY_INTERVAL_MS = 20 * 60 * 1000L

    /**
     * SupervisorJob keeps a failure in one child coroutine from cancelling the scope or its other
     * children.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    /**
     * Read and written only inside the synchronized start and stop, which keeps a second drain job
     * from being launched.
     */
    private var isStarted = false
    private val samplingJobs = mutableListOf<Job>()
    private var drainJob: Job? = null

    // 汇总器即时响应采集，固定等待 n 时长后开始汇总数据，需注意外部自定义采样额外处理
    private val httpAggregator: HttpMetricsAggregator = HttpMetricsAggregator
    private val icmpAggregator: IcmpMetricsAggregator = IcmpMetricsAggregator

    /**
     * 所有采样调度器
     */
    private val aggregators: List<NetworkMetricsAggregator<*, *>>
        get() = listOf(
            httpAggregator,
        )

    @Synchronized
    fun start() {
        if (isStarted) {
            return
        }
        isStarted = true

        Logger.d(TAG, "start")

        // 启动定期汇总任务
        startPeriodicDrain()
    }

    @Synchronized
    fun stop() {

        Logger.d(TAG, "stop")

        samplingJobs.forEach { job ->
            job.cancel()
        }
        samplingJobs.clear()
        drainJob?.cancel()
        drainJob = null

        // aggregators builds a new list on each access holding only httpAggregator, so only that
        // one is cleared here and summarized by the drain.
        for (aggregator in aggregators) {
            aggregator.clear()
        }
        // Reset last so that a later start launches a fresh drain job.
        isStarted = false
    }

    override fun record(snapshot: NetworkMetricsSnapshot) {
        // Any Throwable from an aggregator is logged and swallowed, so a caller recording a metric
        // never gets an exception back.
        try {
            when (snapshot) {
                is HttpMetricsSnapshot -> {
                    httpAggregator.offer(snapshot)
                }

                is IcmpMetricsSnapshot -> {
                    icmpAggregator.offer(snapshot)
                }

                else -> {
                    // Snapshot types other than HTTP and ICMP are logged as a warning and dropped.
                    Log.w(
                        TAG,
                        "未找到采样对应的调度器：${snapshot::class.simpleName}",
                    )
                }
            }
        } catch (throwable: Throwable) {
            Logger.e(TAG, "记录网络指标失败：$throwable", throwable)
        }
    }

    /**
     * 定期汇总采样数据并输出日志
     */
    private fun startPeriodicDrain() {
        drainJob = scope.launch {
            if (!isActive) return@launch

            while (true) {
                // The loop waits before summarizing, so the first report appears 20 minutes after
                // start. Cancellation during this delay ends the loop.
                delay(SUMMARY_INTERVAL_MS)
                for (aggregator in aggregators) {
                    // A failing summarize is logged and yields null, so the remaining aggregators
                    // are still summarized in the same round.
                    val summary: NetworkMetricsSummary? = try {
                        aggregator.summarize()
                    } catch (throwable: Throwable) {
                        Logger.e(
                            TAG,
                            "网络质量报告汇总失败：$throwable",
                            throwable,
                        )
                        null
                    }
                    summary?.let {
                        Logger.d(TAG, "网络质量报告 $summary")
                    }
                }
                if (!isActive) return@launch
            }
        }
    }

}
