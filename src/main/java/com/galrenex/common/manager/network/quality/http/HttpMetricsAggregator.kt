/*
 * Drains queued HTTP metrics snapshots, groups those that carry a path by that path, and turns
 * each group into an endpoint summary. summarize takes the queue through drainQueue and logs
 * snapshots dropped on overflow or for lacking a path. It then feeds each remaining snapshot into
 * a per-path EndpointAccumulator in first-seen order. Each accumulator counts failures per stage
 * and keeps DurationStat figures for DNS, connect, TTFB and whole-call time. It also counts
 * distinct failure signatures and keeps one formatted sample per combination of signatures. The
 * endpoint summaries come out ordered by total call time.
 */
package com.galrenex.common.manager.network.quality.http

import com.galrenex.common.log.Logger
import com.galrenex.common.manager.network.quality.core.NetworkMetricsAggregator
import com.galrenex.common.manager.network.quality.core.toMetricPrecision
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/**
 * HTTP 指标聚合器：按接口聚合快照，生成摘要。
 */
object HttpMetricsAggregator :
    NetworkMetricsAggregator<HttpMetricsSnapshot, HttpMetricsSummary>() {

    private const val TAG = "HttpMetricsAggregator"
    /**
     * Applied only in toSummary, which keeps the first samples in insertion order.
     */
    private const val MAX_FAILURE_SAMPLE_COUNT = 10
    /**
     * Joins stage signatures into a de-duplication key and joins stage actions inside sample text.
     */
    private const val SAMPLE_KEY_SEPARATOR = " + "
    private val timeFormatter = DateTimeFormatter.ofPattern("HH:mm:ss.SSS")

    override fun summarize(): HttpMetricsSummary? {
        // drainQueue yields the snapshot list together with the count of snapshots dropped on
        // overflow.
        val (snapshotList, droppedSnapshotCount) = drainQueue()

        if (droppedSnapshotCount > 0L) {
            Logger.w(TAG, "Http 指标队列溢出，本窗口丢弃 $droppedSnapshotCount 条快照")
        }

        val validSnapshots = snapshotList.mapNotNull { snapshot ->
            snapshot.path?.let { path -> path to snapshot }
        }
        val droppedByPath = snapshotList.size - validSnapshots.size
        if (droppedByPath > 0) {
            Logger.d(TAG, "丢弃 $droppedByPath 条缺少接口路径的快照")
        }

        // Returns null when no snapshot has a path, even if snapshots were dropped; the drop count
        // is then only logged.
        if (validSnapshots.isEmpty()) {
            return null
        }

        // The linked map groups snapshots in first-seen path order; the list is sorted again
        // below.
        val accumulatorMap = linkedMapOf<String, EndpointAccumulator>()
        validSnapshots.forEach { (path, snapshot) ->
            accumulatorMap.getOrPut(path) { EndpointAccumulator(path) }.add(snapshot)
        }

        // Heaviest endpoints come first: /a with 500 ms total and /b with 800 ms gives /b then /a,
        // and equal totals fall back to ascending path.
        val endpointList = accumulatorMap.values
            .sortedWith(compareByDescending<EndpointAccumulator> { it.totalCallDuration }.thenBy { it.path })
            .map { it.toSummary() }

        return HttpMetricsSummary(
            droppedSnapshotCount = droppedSnapshotCount,
            endpointCount = snapshotList.size,
            endpoints = endpointList,
        )
    }

    internal class EndpointAccumulator(val path: String) {

        private var callCount = 0
        private var callFailedCount = 0
        private var connectFailedCount = 0
        private var requestFailedCount = 0
        private var responseFailedCount = 0
        private var satisfactionFailureCount = 0

        private val dns = DurationStat()
        private val connect = DurationStat()
        private val ttfb = DurationStat()
        private val call = DurationStat()

        private val failureCounts = linkedMapOf<String, Int>()
        private val failureSamples = mutableListOf<String>()
        private val sampleKeys = linkedSetOf<String>()

        /**
         * Sums only the non-null durationTotalMs values, so a path whose snapshots lack that value
         * sorts as 0.
         */
        val totalCallDuration: Long
            get() = call.total

        fun add(snapshot: HttpMetricsSnapshot) {
            // Counts every snapshot, failed or not; one snapshot can raise several stage counters
            // at once.
            callCount++

            val failures = mutableListOf<Pair<HttpFailureStage, HttpFailure>>()
            // Stages are checked in CALL, CONNECT, REQUEST, RESPONSE order, which fixes the
            // signature order in the sample key.
            val callFailure = snapshot.callFailure
            if (callFailure != null) {
                callFailedCount++
                failures += HttpFailureStage.CALL to callFailure
            }
            val connectFailure = snapshot.connectFailure
            if (connectFailure != null) {
                connectFailedCount++
                failures += HttpFailureStage.CONNECT to connectFailure
            }
            val requestFailure = snapshot.requestFailure
            if (requestFailure != null) {
                requestFailedCount++
                failures += HttpFailureStage.REQUEST to requestFailure
            }
            val responseFailure = snapshot.responseFailure
            if (responseFailure != null) {
                responseFailedCount++
                failures += HttpFailureStage.RESPONSE to responseFailure
            }
            recordFailures(failures, snapshot)

            // Satisfaction failures are counted on their own and never enter failureCounts or
            // samples.
            if (snapshot.hasSatisfactionFailure) {
                satisfactionFailureCount++
            }

            // Null durations are skipped per stat, so each average divides by its own count.
            dns.add(snapshot.durationDnsMs)
            connect.add(snapshot.durationConnMs)
            ttfb.add(snapshot.durationTtfbMs)
            call.add(snapshot.durationTotalMs)
        }

        private fun recordFailures(
            failures: List<Pair<HttpFailureStage, HttpFailure>>,
            snapshot: HttpMetricsSnapshot,
        ) {
            if (failures.isEmpty()) {
                return
            }

            // Each failing stage bumps its own signature, so a snapshot failing at CALL and
            // CONNECT adds 1 to two keys.
            val signatures = failures.map { keyOf(it.first, it.second) }
            signatures.forEach { key ->
                failureCounts[key] = (failureCounts[key] ?: 0) + 1
            }

            // 同一组失败签名只保留第一条样本
            val sampleKey = signatures.joinToString(SAMPLE_KEY_SEPARATOR)
            // add returns false for a combination already seen, so later snapshots with the same
            // signature set leave no sample.
            if (sampleKeys.add(sampleKey)) {
                failureSamples += formatSample(failures, snapshot)
            }
        }

        /**
         * Leaves out the message, so failures that differ only in msg share one count; stage
         * CONNECT, type T and cause C give CONNECT|T<-C.
         */
        private fun keyOf(stage: HttpFailureStage, failure: HttpFailure): String = buildString {
            append(stage.name)
                .append('|')
                .append(failure.type)
            failure.causeType?.let { cause ->
                append("<-")
                append(cause)
            }
        }

        /**
         * Same text as keyOf plus ':' and the message when one is present, used only for sample
         * display.
         */
        private fun formatAction(stage: HttpFailureStage, failure: HttpFailure): String = buildString {
            append(stage.name)
                .append('|')
                .append(failure.type)
            failure.causeType?.let { cause ->
                append("<-")
                append(cause)
            }
            failure.msg?.let { msg ->
                append(":").append(msg)
            }
        }

        private fun formatSample(
            failures: List<Pair<HttpFailureStage, HttpFailure>>,
            snapshot: HttpMetricsSnapshot,
        ): String = buildString {
            // Snapshot time in the system default zone, formatted as hours, minutes, seconds and
            // milliseconds.
            append(
                Instant
                    .ofEpochMilli(snapshot.timestamp)
                    .atZone(ZoneId.systemDefault())
                    .format(timeFormatter)
            )
            append("[")
                .append(
                    failures.joinToString(SAMPLE_KEY_SEPARATOR) { (stage, failure) ->
                        formatAction(stage, failure)
                    },
                )
                .append("]")
            append(" dns=").append(snapshot.durationDnsMs.toMs())
            append(" conn=").append(snapshot.durationConnMs.toMs())
            append(" ttfb=").append(snapshot.durationTtfbMs.toMs())
            append(" call=").append(snapshot.durationTotalMs.toMs())
            append(" reuse=").append(snapshot.connectionReused)
            append(" try=").append(snapshot.connectAttempts)
            append(" redir=").append(snapshot.redirectCount)
        }

        /**
         * 42 becomes "42ms" and null becomes "-".
         */
        private fun Long?.toMs(): String = this?.let { "$it" + "ms" } ?: "-"

        fun toSummary(): HttpEndpointMetricsSummary {
            // failureCounts is copied with toMap, and samples are cut to MAX_FAILURE_SAMPLE_COUNT
            // here rather than when added.
            return HttpEndpointMetricsSummary(
                path = path,
                callCount = callCount,
                callFailedCount = callFailedCount,
                connectFailedCount = connectFailedCount,
                requestFailedCount = requestFailedCount,
                responseFailedCount = responseFailedCount,
                satisfactionFailureCount = satisfactionFailureCount,
                dnsAvg = dns.average.toMetricPrecision(),
                dnsMax = dns.max,
                connectAvg = connect.average.toMetricPrecision(),
                connectMax = connect.max,
                ttfbAvg = ttfb.average.toMetricPrecision(),
                ttfbMax = ttfb.max,
                callDurationAvg = call.average.toMetricPrecision(),
                callDurationMax = call.max,
                failures = failureCounts.toMap(),
                failureSamples = failureSamples.take(MAX_FAILURE_SAMPLE_COUNT),
            )
        }
    }

    /**
     * Keeps a running count, sum and max over non-null durations; adding 100, null and 300 gives
     * count 2, sum 400, average 200.0 and max 300.
     */
    private class DurationStat {
        private var count = 0
        private var sum = 0L
        private var maxValue: Long? = null

        val total: Long
            get() = sum

        fun add(duration: Long?) {
            val value = duration ?: return
            count++
            sum += value
            // The first value always sets the max, whatever its sign.
            if (maxValue == null || value > maxValue!!) {
                maxValue = value
            }
        }

        /**
         * Null rather than 0 when no value has arrived.
         */
        val average: Double?
            get() = if (count == 0) null else sum.toDouble() / count

        val max: Long?
            get() = maxValue
    }

    /**
     * Declaration order differs from the order add checks stages; only name feeds the signatures.
     */
    enum class HttpFailureStage {
        CONNECT,
        REQUEST,
        RESPONSE,
        CALL,
    }
}
