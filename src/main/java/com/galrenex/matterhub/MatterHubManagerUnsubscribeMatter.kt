/*
 * Its suspend invoke passes the subscription info, with the context held by
 * MatterHubManager.controllerInfoManager, to SubscribingStatusHandler.handleMessage.
 */
package com.galrenex.matterhub

import com.galrenex.matterhub.handler.SubscribingStatusHandler

/**
 * matterHubManager unsubscribe matter()方法 的协程逻辑
 *
 */
internal class MatterHubManagerUnsubscribeMatter(
    private val currentSubsInfo: MatterHubManager.MatterDeviceSubsInfo
) {

    suspend operator fun invoke() {
        SubscribingStatusHandler.handleMessage(MatterHubManager.controllerInfoManager.mContext,currentSubsInfo)
    }
}
