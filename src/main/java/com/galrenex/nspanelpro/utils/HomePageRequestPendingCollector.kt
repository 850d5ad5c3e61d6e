/*
 * Forwards each pending flag from the home-page request flow to the MatterHub service. When the
 * service is null, the value is only logged and is not kept for later.
 */
package com.galrenex.nspanelpro.utils

import com.galrenex.common.log.Logger
import com.galrenex.common.service_manager.ServiceManager
import kotlinx.coroutines.flow.FlowCollector

/**
 * 把首页接口请求的 pending 状态转发给 MatterHub 服务，服务未就绪时只记录日志。
 */
internal object HomePageRequestPendingCollector : FlowCollector<Boolean> {

    override suspend fun emit(value: Boolean) {
        // This is read again on every emit, so the hub receives values as soon as it becomes
        // available.
        val hub = ServiceManager.matterHubService
        if (hub != null) {
            hub.updateHomePageRequestPending(value)
        } else {
            Logger.d(TAG, "matterHubService 未就绪，本次状态更新丢失: $value")
        }
    }
}
