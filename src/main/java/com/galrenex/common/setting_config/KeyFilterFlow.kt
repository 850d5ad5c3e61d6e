package com.galrenex.common.setting_config

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class KeyFilterFlow(
    private val upstream: Flow<SecureConfigManager.ConfigChange>,
    private val key: String
) : Flow<SecureConfigManager.ConfigChange> {

    /**
     * Collects upstream once per call, passing only changes whose key equals this key.
     */
    override suspend fun collect(collector: FlowCollector<SecureConfigManager.ConfigChange>) {
        upstream.collect(KeyFilterCollector(collector, key))
    }
}
