/*
 * Wraps a change flow so that collectors see only changes whose key is in keys. Each collect
 * subscribes upstream afresh.
 */
package com.galrenex.common.setting_config

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class KeyFilterFlow(
    private val upstream: Flow<SecureConfigManager.ConfigChange>,
    private val keys: Set<String>
) : Flow<SecureConfigManager.ConfigChange> {

    /**
     * Single-key form, which wraps key in a one-element set.
     */
    constructor(upstream: Flow<SecureConfigManager.ConfigChange>, key: String) : this(upstream, setOf(key))

    override suspend fun collect(collector: FlowCollector<SecureConfigManager.ConfigChange>) {
        // With an empty keys set, nothing gets through. Keys must be equal strings to match.
        upstream.collect { change ->
            if (change.key in keys) {
                collector.emit(change)
            }
        }
    }
}
