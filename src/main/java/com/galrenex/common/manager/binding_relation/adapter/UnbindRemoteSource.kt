/*
 * Unbinds a remote source by its target only when no binding relation is given, and logs the
 * outcome.
 */
package com.galrenex.common.manager.binding_relation.adapter

import com.galrenex.common.log.Logger
import com.galrenex.common.manager.binding_relation.BindingRelation

/**
 * 解除绑定远程温度源
 */
private suspend fun ThermostatRemoteSourceLinkageAdapter.unbindRemoteSource(
    bindingRelation: BindingRelation?, target: String
) {
    // A non-null relation returns here, so only the null case reaches unbindByTarget.
    if (null != bindingRelation) return

    val isSuccess = unbindByTarget(target)
    Logger.i("ThermostatRemoteSourceLinkageAdapter", "解除绑定远程温度源 $bindingRelation，是否绑定成功：$isSuccess")
}
