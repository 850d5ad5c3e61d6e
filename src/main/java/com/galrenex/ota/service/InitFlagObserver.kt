/*
 * Collects the device-init boolean from secure config and sends each value to an InitFlagCollector
 * that holds the same scope, so that collector can cancel it.
 */
package com.galrenex.ota.service

import com.galrenex.common.setting_config.ConfigConstants
import com.galrenex.common.setting_config.SecureConfigManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest

class InitFlagObserver(private val service: OtaService) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // collectLatest cancels a handler that is still running when a newer value arrives.
        SecureConfigManager.getBooleanFlow(ConfigConstants.INIT_DEVICE_SYSTEM_PARAMS)
            .collectLatest(InitFlagCollector(service, scope)::invoke)
    }
}
