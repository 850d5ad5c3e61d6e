/*
 * Measures ICMP reachability by running ping through a root shell, parsing its text output into
 * per-sequence probe results, and reducing drained snapshots to loss and round-trip statistics.
 * sampleOne produces one snapshot per run, and summarize flattens everything drainQueue returns
 * into one pool of probes. Every snapshot carries exactly PING_COUNT results, so missing replies
 * count as losses.
 */
package com.galrenex.common.manager.network.quality.icmp

import com.galrenex.common.manager.network.quality.core.NetworkSamplingMetricsAggregator
import com.galrenex.common.manager.network.quality.core.toMetricPrecision
import com.galrenex.common.utils.CommandUtils
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.math.sqrt

internal object IcmpMetricsAggregator : NetworkSamplingMetricsAggregator<IcmpMetricsSnapshot, IcmpMetricsSummary>() {
    private const val DOMAIN = "connectivitycheck.gstatic.com"
    /**
     * These map to ping's -c, -i, -W and -w flags: ten probes 0.2 seconds apart, three seconds per
     * reply and a 15 second overall deadline.
     */
    private const val PING_COUNT = 10
    private const val PING_INTERVAL_SECONDS = 0.2
    private const val PING_PER_PACKET_TIMEOUT = 3
    private const val PING_DEADLINE_SECONDS = 15

    override val sampleIntervalMs: Long
        get() = 5 * 60 * 1000L

    override suspend fun sampleOne(): IcmpMetricsSnapshot {
        val command = buildPingCommand()
        // This guard sits above ping's own deadline; on timeout it yields null, which takes the
        // blank-output path.
        val output = withTimeoutOrNull(30_000) { CommandUtils.execRootCommand(command) }
        if (output.isNullOrBlank()) {
            // Still emits one failure per expected sequence, so the run weighs the same in the
            // loss rate as a parsed one.
            val fallbackResults = (1..PING_COUNT).map {
                ICMPMetricsResult(
                    sequence = it,
                    success = false,
                    rttMs = null,
                    ttl = null,
                    error = "ping command returned no output"
                )
            }
            return IcmpMetricsSnapshot(host = DOMAIN, ip = null, results = fallbackResults)
        }
        return parsePingOutput(output)
    }

    override fun summarize(): IcmpMetricsSummary? {
        val (snapshots, windowEndAt) = drainQueue()
        if (snapshots.isEmpty()) return null

        val flattened = snapshots.flatMap { snapshot -> snapshot.results }
        if (flattened.isEmpty()) return null

        val successfulResults = flattened.filter { it.success }
        val rttSamples = successfulResults.mapNotNull { it.rttMs }
        val totalProbeCount = flattened.size
        val successCount = successfulResults.size
        // Share of probes without a usable reply, e.g. 20 probes with 17 successes gives 3 / 20 =
        // 0.15.
        val lossRate = if (totalProbeCount == 0) 0f else (totalProbeCount - successCount).toFloat() / totalProbeCount

        // Host and ip come from the first snapshot only; RTTs truncate to whole milliseconds (12.9
        // becomes 12) and are null when nothing succeeded.
        return IcmpMetricsSummary(
            droppedCount = windowEndAt,
            sampleCount = snapshots.size,
            host = snapshots.first().host,
            ip = snapshots.first().ip,
            packetCount = totalProbeCount,
            successCount = successCount,
            packetLossRate = lossRate,
            minRttMs = rttSamples.minOrNull()?.toLong(),
            avgRttMs = rttSamples.averageOrNull()?.toLong(),
            maxRttMs = rttSamples.maxOrNull()?.toLong(),
            rttStdDevMs = calculateStdDev(rttSamples).toMetricPrecision()
        )
    }

    private fun buildPingCommand(): String {
        return "ping -c $PING_COUNT -i $PING_INTERVAL_SECONDS -W $PING_PER_PACKET_TIMEOUT -w $PING_DEADLINE_SECONDS $DOMAIN"
    }

    private fun parsePingOutput(output: String): IcmpMetricsSnapshot {
        val ip = parseIp(output)
        val parsedBySequence = linkedMapOf<Int, ICMPMetricsResult>()

        // A later line with the same sequence overwrites an earlier one.
        output.lineSequence().forEach { line ->
            val result = parseReplyLine(line) ?: return@forEach
            parsedBySequence[result.sequence] = result
        }

        // Fills gaps with timeout failures and drops sequences outside 1..PING_COUNT.
        val normalizedResults = (1..PING_COUNT).map { sequence ->
            parsedBySequence[sequence] ?: ICMPMetricsResult(
                sequence = sequence,
                success = false,
                rttMs = null,
                ttl = null,
                error = "timeout"
            )
        }

        return IcmpMetricsSnapshot(host = DOMAIN, ip = ip, results = normalizedResults)
    }

    private fun parseIp(output: String): String? {
        // Captures only dots and digits, so a header without an IPv4 address yields null.
        val headerRegex = Regex("^PING\\s+\\S+\\s+\\(([\\d.]+)\\)")
        output.lineSequence().forEach { line ->
            headerRegex.find(line)?.groupValues?.getOrNull(1)?.let { return it }
        }
        return null
    }

    private fun parseReplyLine(line: String): ICMPMetricsResult? {
        if (!line.contains("icmp_seq=")) return null

        val seq = Regex("icmp_seq=(\\d+)").find(line)?.groupValues?.getOrNull(1)?.toIntOrNull() ?: return null
        val ttl = Regex("ttl=(\\d+)").find(line)?.groupValues?.getOrNull(1)?.toIntOrNull()
        // Accepts time=12.3 ms and time<1 ms; a reply with a sequence but no time becomes an
        // invalid_rtt failure.
        val rttMs = Regex("time[=<]([\\d.]+)\\s*ms").find(line)
            ?.groupValues
            ?.getOrNull(1)
            ?.toDoubleOrNull()

        return ICMPMetricsResult(
            sequence = seq,
            success = rttMs != null,
            rttMs = rttMs,
            ttl = ttl,
            error = if (rttMs == null) "invalid_rtt" else null
        )
    }

    /**
     * Population deviation: for 10 and 20 the mean is 15, squares sum to 50, 50 / 2 = 25, giving
     * 5.
     */
    private fun calculateStdDev(values: List<Double>): Double? {
        if (values.isEmpty()) return null
        if (values.size == 1) return 0.0

        val avg = values.average()
        var sumSquared = 0.0
        values.forEach {
            val diff = it - avg
            sumSquared += diff * diff
        }
        return sqrt(sumSquared / values.size)
    }

    /**
     * Avoids the NaN that average gives for an empty list.
     */
    private fun List<Double>.averageOrNull(): Double? {
        if (isEmpty()) return null
        return average()
    }
}
