/*
 * Handles a report that the log describes as a device claiming a binding that has no local
 * relation. It rebuilds a one-source relation from the report's target and source ids, dispatches
 * the unbound status to the device, and then clears the stored remote binding state for that
 * relation.
 */
package com.galrenex.common.manager.binding_relation.adapter

import com.galrenex.common.log.Logger
import com.galrenex.common.manager.binding_relation.BindStatus
import com.galrenex.common.manager.binding_relation.BindingRelation
import com.galrenex.common.manager.binding_relation.BindingRelationUse
import com.galrenex.common.manager.binding_relation.LinkedCapabilityStateReport

internal suspend fun clearUnboundLinkage(report: LinkedCapabilityStateReport) {
    // A report without a target id is dropped silently: nothing is logged or dispatched.
    val targetId = report.targetId ?: return
    // Without a source id the relation cannot be rebuilt, so the report is logged as an error and
    // skipped.
    val sourceId = report.sourceId ?: run {
        Logger.e(
            "ThermostatRemoteSourceLinkageAdapter",
            "设备上报已绑定但缺少 source，无法重新同步解绑: target=$targetId, capability=${report.capability}",
        )
        return
    }
    // bindState is read only for the log line below and does not change which path runs.
    val bindState = (report.state["bindState"] as Number?)?.toInt()
    // Rebuild the relation the device still reports so it can be unbound
    val relation = BindingRelation(
        type = "n2o",
        use = BindingRelationUse.ThermostatRemoteSource.value,
        target = targetId,
        sourceList = listOf(sourceId),
    )

    Logger.i(
        "ThermostatRemoteSourceLinkageAdapter",
        "设备上报已绑定但本地不存在关系，重新同步解绑: target=$targetId, source=$sourceId, bindState=$bindState",
    )
    // The unbound status is dispatched first, and only afterwards is the remote binding state
    // cleared for the same rebuilt relation.
    ThermostatRemoteSourceLinkageAdapter.dispatchRemoteCapabilityRelationState(relation, BindStatus.Unbound.value)
    ThermostatRemoteSourceLinkageAdapter.clearRemoteCapabilityBindingState(relation)
}
