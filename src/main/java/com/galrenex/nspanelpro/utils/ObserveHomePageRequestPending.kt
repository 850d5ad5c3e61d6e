/*
 * Collects HomePageRequestUtils.isRequestPendingFlow into HomePageRequestPendingCollector and
 * suspends while collection continues.
 */
package com.galrenex.nspanelpro.utils

suspend fun observeHomePageRequestPending() {
    HomePageRequestUtils.isRequestPendingFlow.collect(HomePageRequestPendingCollector)
}
