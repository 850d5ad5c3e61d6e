/*
 * Feeds each connectivity change into an InternetReachabilityCollector; collectLatest cancels any
 * unfinished handling when a newer value arrives.
 */
package com.galrenex.nspanelpro.utils

import com.galrenex.common.manager.network.NetworkMonitor
import kotlinx.coroutines.flow.collectLatest

internal suspend fun trackInternetReachability() {
    NetworkMonitor.isNetConnectedFlow.collectLatest(InternetReachabilityCollector())
}
