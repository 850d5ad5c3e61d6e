/*
 * Handles a successful subscription for one node. After the base handling, it logs the
 * subscription id and tells MatterSubscriptionManager of the success. It then marks the node's
 * shared subscription info alive with the newly subscribed paths, creating the entry if it is
 * missing. Finally it launches a coroutine on the manager scope to report the updated status.
 */
package com.galrenex.matterhub

import com.galrenex.common.log.Logger
import com.galrenex.matterhub.MatterHubManager.MatterDeviceSubsInfo
import com.galrenex.matterhub.MatterHubManager.controllerInfoManager
import com.galrenex.matterhub.MatterHubManager.managerScope
import com.galrenex.matterhub.MatterHubManager.myMatterDeviceSubsInfoMap
import com.galrenex.matterhub.chip.SubscriptionHelper
import com.galrenex.matterhub.chip.data.EndpointInfo
import com.galrenex.matterhub.handler.SubscribingStatusHandler
import kotlinx.coroutines.launch

class SubscriptionEstablishedCallback(
    private val nodeId: Long,
    private val attributePathList: List<EndpointInfo>
) : SubscriptionHelper.SubscriptionEstablishedCallbackForDevice(nodeId) {
    override fun onSubscriptionEstablished(subscriptionId: Long) {
        super.onSubscriptionEstablished(subscriptionId)
        Logger.d(
            "MATTER_HUB",
            "MatterHubManager [startSubscribeMatterByNodeId] nodeId: [$nodeId] 订阅成功! subscriptionId is $subscriptionId"
        )
        MatterSubscriptionManager.handelSubscriptionSuccess(nodeId)
        // nodeId 同一个,更新 matterDeviceSubsInfo 的 keepAlive = true
        if (myMatterDeviceSubsInfoMap.containsKey(nodeId) == true) {
            myMatterDeviceSubsInfoMap.get(nodeId)?.apply {
                keepAlive = true
                //保存订阅的路径
                endpointInfoList = attributePathList
            }
        } else {
            // Same arguments as in ReportCallback, so whichever callback arrives first builds an
            // equivalent entry.
            myMatterDeviceSubsInfoMap[nodeId] = MatterDeviceSubsInfo(
                nodeId,
                true,
                false,
                attributePathList
            )
        }

        // Both steps run in sequence inside one coroutine, so pending unsubscribes are checked
        // only after SubscribingStatusHandler has handled the updated entry.
        managerScope.launch {
            val curMatterDeviceSubsInfo =
                myMatterDeviceSubsInfoMap[nodeId]!!
            SubscribingStatusHandler.handleMessage(
                controllerInfoManager.mContext,
                curMatterDeviceSubsInfo
            )
            // 订阅成功后，检查是否有待处理的取消订阅操作
            MatterSubscriptionManager.checkAndProcessPendingUnsubscribe()
        }
    }
}
