/*
 * Starts subscriptions for the node ids kept as keys in the mapping table.
 */
package com.galrenex.matterhub

import android.util.Log

internal suspend fun subscribeNodesOnLogin() {
    val currentMappingKeys = MatterMappingEntityManager.mappingTable.keys
    Log.d("MatterHubManager", "[loopTimer] 尝试手动订阅 currentMappingKeys: $currentMappingKeys")
    // Keys with an underscore are skipped; the rest are read as plain node ids.
    val nodeIds = currentMappingKeys.filter {
        !it.contains("_")
    }
    nodeIds.forEach {
        // A key that is not numeric throws NumberFormatException here, which is not caught.
        val nodeId = it.toLong()
        Log.d("MATTER_HUB", "MatterHubManager [loopTimer] 尝试手动订阅 nodeId: [$nodeId]")
        MatterHubManager.startSubscribeMatterByNodeId(nodeId)
    }
}
