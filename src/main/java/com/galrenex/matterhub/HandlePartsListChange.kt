/*
 * Updates what is held in memory for one Matter node after its parts list changes. It gets the
 * node's connected device pointer through MatterHubManager.matterCustomRetry, called with 3 and an
 * always-true predicate, then reads every endpoint's info. It swaps that node's CKProtocol
 * mappings and stored endpoint list for the new data. If the node maps to a device id, it then
 * diffs bridge sub-devices. Any exception is logged and swallowed.
 */
package com.galrenex.matterhub

import android.util.Log
import com.galrenex.common.log.Logger
import com.galrenex.matterhub.chip.ClustersHelper
import com.galrenex.matterhub.chip.MatterClientManager
import com.galrenex.matterhub.devices.diffMatterBridgeSubDevices

internal suspend fun handlePartsListChange(nodeId: Long) {
    try {
        val connectedDevicePointer = MatterHubManager.matterCustomRetry(3, { true }) {
            MatterClientManager.getConnectedDevicePointer(nodeId)
        }
        Log.d("MatterHubManager", "handlePartsListChange: $connectedDevicePointer ")
        // 请求nodeId下的各个endpoint的信息
        val endpointInfoList =
            ClustersHelper.readEndpointInfoList(
                connectedDevicePtr = connectedDevicePointer,
                nodeId = nodeId
            )
        // 更新内存中记录的CKProtocolMap和EndpointInfoList
        MatterMappingEntityManager.removeCKProtocolMapByMatterInfoByNodeId(nodeId.toString())
        // The node's old mappings are removed first, so endpoints that left the parts list do not
        // stay mapped.
        MatterMappingEntityManager.addCKProtocolToMapByEndpointInfoList(
            nodeId = nodeId,
            endpointInfoList = endpointInfoList
        )
        MatterHubManager.refreshEndpointInfoListByNodeId(
            nodeId = nodeId,
            endpointInfoList = endpointInfoList
        )
        Logger.i("MATTER_HUB", "MatterHubManager handlePartsListChange 更新内存中记录的CKProtocolMap和EndpointInfoList")
        // With no mapped device id there is nothing to diff, so it returns once memory is updated.
        val deviceId = MatterMappingEntityManager.getDeviceIdByKey(nodeId.toString()) ?: return
        diffMatterBridgeSubDevices(nodeId, deviceId, endpointInfoList)
    } catch (e: Exception) {
        Logger.e("MATTER_HUB", "MatterHubManager handlePartsListChange catch ex: ${e.message}")
    }
}
