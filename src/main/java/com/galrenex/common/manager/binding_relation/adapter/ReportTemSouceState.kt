/*
 * Sends one bind-state value for a target as an Update report and caches it only once the reply
 * succeeds.
 */
package com.galrenex.common.manager.binding_relation.adapter

import com.galrenex.common.service_manager.IWebSocketService

internal suspend fun reportTemSouceState(
    service: IWebSocketService,
    targetId: String,
    reportKey: String,
    bindState: Int,
    stateCacheKey: String,
) {
    val response = service.reportDeviceMessage(
        targetId,
        IWebSocketService.ReportType.Update,
        mapOf(reportKey to bindState),
    )
    // Any error value other than 0 leaves the cache as it was.
    if (response.get("error") == 0) {
        ThermostatRemoteSourceLinkageAdapter.reportedBindStateByTargetAndSource[stateCacheKey] = bindState
    }
}
