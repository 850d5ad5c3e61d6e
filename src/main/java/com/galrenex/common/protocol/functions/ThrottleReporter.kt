/*
 * Hands each report decision to a device's throttle rules, which share one process-wide state map;
 * null rules always report.
 */
package com.galrenex.common.protocol.functions

import java.util.concurrent.ConcurrentHashMap

object ThrottleReporter {
    val stateMap = ConcurrentHashMap<String, Any>()

    fun shouldReport(deviceId: String, protocol: ThrottleRulesFunction?, websocketParams: Map<String, Any?>): Boolean {
        if (protocol == null) return true
        return protocol.shouldReport(deviceId, websocketParams, stateMap)
    }

    fun remove(deviceId: String) {
        // Only keys that start with the device ID and a colon are cleared.
        val keysToRemove = stateMap.keys.filter { it.startsWith("$deviceId:") }
        keysToRemove.forEach { stateMap.remove(it) }
    }
}
