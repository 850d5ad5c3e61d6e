/*
 * Triggers an OTA update check; it is skipped silently when the service is null.
 */
package com.galrenex.nspanelpro.ui.manager

import com.galrenex.common.service_manager.ServiceManager

internal suspend fun checkOtaUpdate() {
    ServiceManager.otaService?.checkUpdate()
}
