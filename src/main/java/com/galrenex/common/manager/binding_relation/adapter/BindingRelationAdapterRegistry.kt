/*
 * Finds the linkage adapter for a binding relation use by its numeric value, scanning a fixed list
 * of three adapters in order.
 */
package com.galrenex.common.manager.binding_relation.adapter

import com.galrenex.common.manager.binding_relation.BindingRelationAdapter
import com.galrenex.common.manager.binding_relation.BindingRelationUse

object BindingRelationAdapterRegistry {

    private val adapters: List<BindingRelationAdapter> = listOf(
        ThermostatRemoteSourceLinkageAdapter,
        WindowDetectionLinkageAdapter,
        ThermostatTargetSetpointLinkageAdapter
    )

    /**
     * Returns the first adapter whose use value matches, or null when none does.
     */
    fun forValue(useValue: Int): BindingRelationAdapter? =
        adapters.firstOrNull { it.use.value == useValue }

    fun forUse(use: BindingRelationUse): BindingRelationAdapter? =
        forValue(use.value)
}
