/*
 * Reacts when a node's subscription drops and a resubscribe attempt is scheduled. After the base
 * handling, it logs the wait before the retry and looks up the node's entry in the shared
 * subscription map. If the entry exists, it marks it as not alive and passes it to
 * SubscribingStatusHandler on the manager scope. A node with no entry is only logged.
 */
package com.galrenex.matterhub

import com.galrenex.common.log.Logger
import com.galrenex.matterhub.MatterHubManager.controllerInfoManager
import com.galrenex.matterhub.MatterHubManager.managerScope
import com.galrenex.matterhub.MatterHubManager.myMatterDeviceSubsInfoMap
import com.galrenex.matterhub.chip.SubscriptionHelper
import com.galrenex.matterhub.handler.SubscribingStatusHandler
import kotlinx.coroutines.launch

class ReSubscriptionEstablishedCallback(private val nodeId: Long) :
    SubscriptionHelper.ReSubscriptionAttemptCallbackForDevice(nodeId) {

    override fun onResubscriptionAttempt(terminationCause: Long, nextResubscribeIntervalMsec: Long) {
        super.onResubscriptionAttempt(terminationCause, nextResubscribeIntervalMsec)
        Logger.d(
            "MATTER_HUB",
            "MatterHubManager [startSubscribeMatterByNodeId] nodeId: [$nodeId] 订阅状态变为false! 尝试[$nextResubscribeIntervalMsec]ms 后自动重新订阅"
        )
        val matterDeviceSubsInfo = myMatterDeviceSubsInfoMap[nodeId]
        if (matterDeviceSubsInfo != null) {
            // Cleared before the handler runs, so the handler sees the subscription as lost.
            matterDeviceSubsInfo.keepAlive = false
            managerScope.launch {
                SubscribingStatusHandler.handleMessage(
                    controllerInfoManager.mContext,
                    matterDeviceSubsInfo
                )
            }

        }
    }
}
