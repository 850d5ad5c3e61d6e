/*
 * Runs one subscription attempt for a Matter node: it waits at MatterRequestGate, drops any
 * earlier subscription, and marks the node as subscribing. It then gets a device pointer, reads
 * the endpoint info and registers mappings. It stores three callbacks in
 * MatterHubManager.activeCallbacks and subscribes to periodic updates. Any exception marks the
 * node failed and hands a retry to MatterSubscriptionManager.
 */
package com.galrenex.matterhub

import com.galrenex.common.log.Logger
import com.galrenex.matterhub.chip.ClustersHelper
import com.galrenex.matterhub.chip.SubscriptionHelper

/**
 * matterHubManager start subscribe matter by nodeId的协程逻辑
 *
 */
internal class MatterHubManagerStartSubscribeMatterByNodeId(
    private val currentSubsInfo: MatterHubManager.MatterDeviceSubsInfo?,
    private val nodeId: Long,
) {

    suspend operator fun invoke() {
        //Request 阻塞
        MatterRequestGate.awaitHomePageRequestFinished()

        try {
            //若之前订阅过则退订
            if(null != currentSubsInfo){
                // This runs only when earlier subscription info was passed in; with null, the node
                // goes straight to being marked.
                MatterHubManager.unsubscribeMatter(nodeId)
            }

            //标记正在订阅
            MatterSubscriptionManager.markAsSubscribing(nodeId)
            // matterCustomRetry gets 3 and an always-true predicate, and the one pointer it
            // returns serves both the endpoint read and the subscribe.
            val pointer = MatterHubManager.matterCustomRetry(3, { true }) { SubscriptionHelper.connectedDevicePointer(nodeId) }

            //读取端点信息
            val endpointInfoList = ClustersHelper.readEndpointInfoList(pointer, nodeId)
            MatterMappingEntityManager.addCKProtocolToMapByEndpointInfoList(nodeId, endpointInfoList)
            Logger.d("MatterHubManager","[startSubscribeMatterByNodeId]Matter设备 (nodeId: $nodeId)的基本信息 endpointInfoList: $endpointInfoList")
            Logger.d("MATTER_HUB", "MatterHubManager [startSubscribeMatterByNodeId] 先读取此Matter设备(nodeId: $nodeId)的基本信息 ")

            //创建并保存回调
            val reportCallback = ReportCallback(nodeId, endpointInfoList)
            val subscriptionEstablishedCallback = SubscriptionEstablishedCallback(nodeId, endpointInfoList)
            val reSubscriptionEstablishedCallback = ReSubscriptionEstablishedCallback(nodeId)
            // The callbacks are stored before subscribing and keyed by nodeId, which replaces any
            // triple from an earlier attempt on the same node. The call below reads them back and
            // falls back to these local objects if the entry is missing.
            MatterHubManager.activeCallbacks[nodeId] = Triple(reportCallback, subscriptionEstablishedCallback, reSubscriptionEstablishedCallback)

            //订阅设备
            SubscriptionHelper.awaitSubscribeToPeriodicUpdates(
                pointer,
                MatterHubManager.activeCallbacks[nodeId]?.second ?: subscriptionEstablishedCallback,
                MatterHubManager.activeCallbacks[nodeId]?.third ?: reSubscriptionEstablishedCallback,
                MatterHubManager.activeCallbacks[nodeId]?.first?: reportCallback
            )
        }catch (e : Exception){
            // Any Exception from the steps above lands here, not only a failed pointer lookup.
            Logger.e("MATTER_HUB", "MatterHubManager Can't get connectedDevicePointer for $nodeId. ex: ${e.message}")

            //标记订阅失败
            MatterSubscriptionManager.markAsSubscribeFailed(nodeId)

            //重新订阅
            MatterSubscriptionManager.retrySubscription(nodeId){
                // The retry block calls startSubscribeMatterByNodeId again with the same nodeId;
                // MatterSubscriptionManager decides when and whether it runs.
                MatterHubManager.startSubscribeMatterByNodeId(nodeId)
            }
        }
    }

}
