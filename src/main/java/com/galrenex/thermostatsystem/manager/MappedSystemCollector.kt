/*
 * Lets an Antifrost collector receive ThermostatSystemEntity emissions by passing on each entity's
 * antifrost, or null when the entity is null.
 */
package com.galrenex.thermostatsystem.manager

import com.galrenex.common.db.entity.ThermostatSystemEntity
import com.galrenex.common.model.Antifrost
import kotlinx.coroutines.flow.FlowCollector

class MappedSystemCollector<T>(
    private val collector: FlowCollector<Antifrost?>,
) : FlowCollector<ThermostatSystemEntity?> {
    override suspend fun emit(value: ThermostatSystemEntity?) {
        collector.emit(value?.antifrost)
    }
}
