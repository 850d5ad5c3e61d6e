/*
 * Passes the app thermostat's cloud disconnect on to the thermostat system service for this
 * context.
 */
package com.galrenex.nspanelpro.utils

import com.galrenex.thermostatsystem.service.ThermostatSystemLocalService

internal suspend fun AppLauncher.onAppThermostatDisconnected() {
    ThermostatSystemLocalService.getInstance(mContext).onAppThermostatCloudDisconnected()
}
