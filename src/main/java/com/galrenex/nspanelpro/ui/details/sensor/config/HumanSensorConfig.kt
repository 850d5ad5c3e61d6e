/*
 * Maps the human value of a presence report to a label; toInt truncates, so a value like 1.0 still
 * counts as present.
 */
package com.galrenex.nspanelpro.ui.details.sensor.config

import android.content.Context
import com.veltaFen.R

object  HumanSensorConfig: DeviceHistoryListDescriptionConfig {
    override suspend fun generateDescription(
        context: Context,
        params: Map<*, *>,
        deviceId: String
    ): String {
        val humanValue = (params.get("human") as? Number)?.toInt()
        // A missing, non-numeric or other value gives an empty string.
        return when (humanValue) {
            0 -> context.getString(R.string.NO_PERSON_PRESENT)
            1 -> context.getString(R.string.PERSON_PRESENT)
            else -> ""
        }
    }
}
