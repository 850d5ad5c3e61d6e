/*
 * Collector that pushes each source update to the relation's target through handleHumitureUpdated,
 * logging the source and target first.
 */
package com.galrenex.common.manager.binding_relation.adapter

import android.content.Context
import com.galrenex.common.log.Logger
import com.galrenex.common.manager.binding_relation.BindingRelation
import com.galrenex.common.manager.binding_relation.BindingRelationManager
import kotlinx.coroutines.flow.FlowCollector

class StartSourceHumitureDataListenerCollector(
    private val relation: BindingRelation,
    private val context: Context
) : FlowCollector<ThermostatRemoteSourceUpdateData> {
    override suspend fun emit(data: ThermostatRemoteSourceUpdateData) {
        // Relations on temperature remote capability linkage get their data from linked-state
        // reports, so updates arriving here are dropped for them.
        if (BindingRelationManager.usesRemoteCapabilityLinkage(relation, "temperature")) return
        Logger.i("ThermostatRemoteSourceLinkageAdapter", "远程温度源温度改变：source=${data.deviceId} | target=${relation.target}")
        ThermostatRemoteSourceLinkageAdapter.handleHumitureUpdated(context, relation, data.sourceHumitureData)
    }
}
