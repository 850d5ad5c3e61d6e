package com.galrenex.common.setting_config

import com.galrenex.common.setting_config.data.LocalDisplayInfo
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class LocalDisplayInfoMappedFlow(private val source: Flow<Any?>) : Flow<LocalDisplayInfo> {
    override suspend fun collect(collector: FlowCollector<LocalDisplayInfo>) {
        // Each upstream value only acts as a trigger; the emitted item is always the current
        // SystemSettingManager.getLocalDisplayInfo().
        source.collect { value ->
            val event = value as String
            collector.emit(SystemSettingManager.getLocalDisplayInfo())
        }
    }
}
