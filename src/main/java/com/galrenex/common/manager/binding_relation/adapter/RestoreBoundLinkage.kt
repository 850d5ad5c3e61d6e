/*
 * Handles a report that the log describes as a device saying it is unbound while a local relation
 * exists. If that relation uses remote temperature linkage, it logs the mismatch and re-dispatches
 * the bound status.
 */
package com.galrenex.common.manager.binding_relation.adapter

import com.galrenex.common.log.Logger
import com.galrenex.common.manager.binding_relation.BindStatus
import com.galrenex.common.manager.binding_relation.BindingRelation
import com.galrenex.common.manager.binding_relation.BindingRelationManager
import com.galrenex.common.manager.binding_relation.LinkedCapabilityStateReport

internal suspend fun restoreBoundLinkage(
    relation: BindingRelation,
    report: LinkedCapabilityStateReport,
) {
    // Relations that do not use remote temperature linkage are left alone, with nothing logged or
    // sent.
    if (!BindingRelationManager.usesRemoteCapabilityLinkage(relation, "temperature")) {
        return
    }

    Logger.i(
        "ThermostatRemoteSourceLinkageAdapter",
        "设备上报未绑定但本地存在关系，重新同步绑定: target=${relation.target}, source=${report.sourceId}",
    )
    // The ids that are dispatched come from the relation; the report's source id appears only in
    // the log.
    ThermostatRemoteSourceLinkageAdapter.dispatchRemoteCapabilityRelationState(relation, BindStatus.Bound.value)
}
