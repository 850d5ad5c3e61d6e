/*
 * When a node's service goes away, an ongoing subscribe is marked to unsubscribe later; otherwise
 * an existing subscription is ended.
 */
package com.galrenex.matterhub

internal suspend fun handleServiceRemoved(nodeId: Long) {
    if (MatterSubscriptionManager.isSubscribing(nodeId)) {
        MatterSubscriptionManager.makeAsPendingUnsubscribe(nodeId)
        return
    }

    val info = MatterHubManager.myMatterDeviceSubsInfoMap.get(nodeId)
    if (info != null) {
        MatterHubManager.unsubscribeMatter(nodeId)
    }
}
