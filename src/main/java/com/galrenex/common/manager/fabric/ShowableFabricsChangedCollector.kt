/*
 * Forwards each pair of previous and current fabric lists from a flow to a change listener. A
 * missing previous list is passed as an empty list, so the listener never receives null.
 */
package com.galrenex.common.manager.fabric

import com.galrenex.common.db.entity.FabricEntity
import com.galrenex.common.model.IFabricsChangedListener
import kotlinx.coroutines.flow.FlowCollector

private class ShowableFabricsChangedCollector(
    private val listener: IFabricsChangedListener
) : FlowCollector<Pair<List<FabricEntity>?, List<FabricEntity>>> {
    override suspend fun emit(value: Pair<List<FabricEntity>?, List<FabricEntity>>) {
        val (previous, current) = value
        listener.onChanged(previous ?: emptyList(), current)
    }
}
