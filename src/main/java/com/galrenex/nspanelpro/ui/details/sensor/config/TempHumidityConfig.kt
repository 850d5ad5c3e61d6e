/*
 * Formats temperature and humidity into one fixed English line; a missing or non-numeric value
 * prints as 0, and other numbers print as given, such as 21.5.
 */
package com.galrenex.nspanelpro.ui.details.sensor.config

import android.content.Context

object TempHumidityConfig : DeviceHistoryListDescriptionConfig {
    override suspend fun generateDescription(context: Context, params: Map<*, *>, deviceId: String): String {
        val temperature = params["temperature"] as? Number ?: 0
        val humidity = params["humidity"] as? Number ?: 0
        return "temperature $temperature  humidity $humidity"
    }
}
