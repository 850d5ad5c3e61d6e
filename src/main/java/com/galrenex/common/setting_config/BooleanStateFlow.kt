/*
 * Builds a cold Boolean flow from config changes. Each collect subscribes upstream through a new
 * BooleanStateCollector, which puts defaultValue in place of non-Boolean values.
 */
package com.galrenex.common.setting_config

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class BooleanStateFlow(
    private val upstream: Flow<SecureConfigManager.ConfigChange>,
    private val defaultValue: Any
) : Flow<Boolean> {

    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(BooleanStateCollector(collector, defaultValue))
    }
}
