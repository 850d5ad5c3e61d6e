/*
 * Handles attribute reports for one node. After the base handling and a log line, it makes sure
 * the shared subscription map has an entry for the node. It then hands that entry and the reported
 * node state to MatterStatusHandler.
 */
package com.galrenex.matterhub

import chip.devicecontroller.model.NodeState
import com.galrenex.common.log.Logger
import com.galrenex.matterhub.MatterHubManager.MatterDeviceSubsInfo
import com.galrenex.matterhub.MatterHubManager.myMatterDeviceSubsInfoMap
import com.galrenex.matterhub.chip.SubscriptionHelper
import com.galrenex.matterhub.chip.data.EndpointInfo
import com.galrenex.matterhub.handler.MatterStatusHandler

class ReportCallback(
    private val nodeId: Long,
    private val attributePathList: List<EndpointInfo>
) : SubscriptionHelper.ReportCallbackForDevice(nodeId) {
    override fun onReport(nodeState: NodeState) {
        super.onReport(nodeState)
        Logger.d(
            "MATTER_HUB",
            "MatterHubManager [startSubscribeMatterByNodeId] nodeId: [$nodeId] 上报状态变化"
        )
        // A report can arrive before SubscriptionEstablishedCallback creates the entry. The entry
        // built here uses the same arguments as that callback (true, false, attributePathList), so
        // either callback yields an equivalent entry.
        if (!myMatterDeviceSubsInfoMap.containsKey(nodeId)) {
            myMatterDeviceSubsInfoMap[nodeId] = MatterDeviceSubsInfo(
                nodeId,
                true,
                false,
                attributePathList
            )
        }
        val matterDeviceSubsInfo = myMatterDeviceSubsInfoMap[nodeId]
        if (matterDeviceSubsInfo != null) {
            //收到matter设备上报的消息
            MatterStatusHandler.handleMessage(matterDeviceSubsInfo, nodeState)
        }
    }
}
