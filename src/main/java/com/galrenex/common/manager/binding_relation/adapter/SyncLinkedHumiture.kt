/*
 * Passes every report to reportTemSouce first. It then forwards linked humiture only when a
 * relation exists, that relation uses remote temperature linkage, and the report's bindState
 * counts as linked.
 */
package com.galrenex.common.manager.binding_relation.adapter

import com.galrenex.common.log.Logger
import com.galrenex.common.manager.binding_relation.BindStatus
import com.galrenex.common.manager.binding_relation.BindingRelation
import com.galrenex.common.manager.binding_relation.BindingRelationManager
import com.galrenex.common.manager.binding_relation.LinkedCapabilityStateReport

internal suspend fun syncLinkedHumiture(
    relation: BindingRelation?,
    report: LinkedCapabilityStateReport,
) {
    // This call runs even when the relation is null or unsupported, before any of the checks
    // below.
    ThermostatRemoteSourceLinkageAdapter.reportTemSouce(relation, report)
    if (
        relation == null ||
        !BindingRelationManager.usesRemoteCapabilityLinkage(relation, "temperature")
    ) {
        Logger.d("ThermostatRemoteSourceLinkageAdapter", "不支持 TEMPERATURE_CAPABILITY")
        return
    }

    // A missing or non-numeric bindState becomes null, so it falls to the unbound branch.
    val bindState = (report.state["bindState"] as? Number)?.toInt()
    // Bound, LoseBound and Reconnect all forward data. For example, a bindState equal to
    // BindStatus.Reconnect.value still reports humiture, while any other value only logs.
    if (
        bindState == BindStatus.Bound.value ||
        bindState == BindStatus.LoseBound.value ||
        bindState == BindStatus.Reconnect.value
    ) {
        ThermostatRemoteSourceLinkageAdapter.reportLinkedHumiture(relation, report)
    } else {
        Logger.d("ThermostatRemoteSourceLinkageAdapter", "未绑定")
    }
}
