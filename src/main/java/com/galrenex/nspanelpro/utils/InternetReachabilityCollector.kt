package com.galrenex.nspanelpro.utils

/**
 * Hands each connectivity value to onInternetReachabilityChanged.
 */
internal class InternetReachabilityCollector : suspend (Boolean) -> Unit {
    /**
     * Each value is handed on as it arrives, and repeated values are not filtered here.
     */
    override suspend fun invoke(isConnected: Boolean) = onInternetReachabilityChanged(isConnected)
}
