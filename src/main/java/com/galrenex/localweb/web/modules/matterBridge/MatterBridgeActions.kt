/*
 * Groups the action names used under the matterBridge prefix: three request actions, two notify
 * actions and a response action for each request.
 */
package com.galrenex.localweb.web.modules.matterBridge

object MatterBridgeActions {

    const val DEL_FABRICS = "matterBridge.delFabrics" // 删除空间
    const val SET_COMMISSION_STATE = "matterBridge.setCommissionState" // 设置配对状态
    const val REFRESH_FABRIC_LIST = "matterBridge.refreshFabricList" // 刷新空间列表

    /**
     * Notify actions have no Rsp partner.
     */
    const val FABRIC_INFO_NOTIFY = "matterBridge.fabricInfoNotify"
    const val COMMISSION_NOTIFY = "matterBridge.commissionNotify"
    
    const val REFRESH_FABRIC_LIST_RSP = "matterBridge.refreshFabricListRsp" // 刷新空间列表回调
    const val SET_COMMISSION_STATE_RSP = "matterBridge.setCommissionStateRsp" // 配对状态设置回调
    const val DEL_FABRICS_RSP = "matterBridge.delFabricsRsp" // 删除空间回调
}
