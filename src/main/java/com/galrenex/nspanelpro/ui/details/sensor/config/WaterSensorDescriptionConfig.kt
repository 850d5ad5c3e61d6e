/*
 * Describes a water sensor entry: only water equal to 1 after truncation to Int, so 1.0 counts,
 * gives text; 0, other values or a missing key give an empty string.
 */
package com.galrenex.nspanelpro.ui.details.sensor.config

import android.content.Context
import com.veltaFen.R

object WaterSensorDescriptionConfig : DeviceHistoryListDescriptionConfig {
    override suspend fun generateDescription(context: Context, params: Map<*, *>, deviceId: String): String {
        val water = (params["water"] as? Number)?.toInt()
        return when (water) {
            1 -> context.getString(R.string.WATER_DRIPPING) // 有水滴
            else -> ""
        }
    }
}
