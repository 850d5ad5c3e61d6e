/*
 * Re-applies a binding relation through the relation manager and logs whether that succeeded,
 * while a null relation is ignored.
 */
package com.galrenex.common.manager.binding_relation.adapter

import com.galrenex.common.log.Logger
import com.galrenex.common.manager.binding_relation.BindingRelation
import com.galrenex.common.manager.binding_relation.BindingRelationManager

/**
 * 重新绑定远程温度源
 */
private suspend fun ThermostatRemoteSourceLinkageAdapter.rebindRemoteSource(bindingRelation: BindingRelation?) {
    if (null == bindingRelation) return

    // The result is only logged and is not returned to the caller.
    val isSuccess = BindingRelationManager.handleBindingRelation(bindingRelation)
    Logger.i("ThermostatRemoteSourceLinkageAdapter", "重新绑定远程温度源 $bindingRelation，是否绑定成功：$isSuccess")
}
