package com.galrenex.common.protocol.functions

import java.util.concurrent.ConcurrentHashMap

/**
 * The default reports everything and defines no delay groups.
 */
interface ThrottleRulesFunction {
    fun shouldReport(
        deviceId: String,
        websocketParams: Map<String, Any?>,
        stateMap: ConcurrentHashMap<String, Any>
    ): Boolean {
        // Implementations may keep per-device state in stateMap under "deviceId:" keys.
        return true
    }

    /**
     * Returns a list of pairs, where the first element is a set of parameter names
     * that should be throttled together, and the second element is the delay.
     */
    fun getDelayReportGroups(): List<Pair<Set<String>, Long>> = emptyList()
}
