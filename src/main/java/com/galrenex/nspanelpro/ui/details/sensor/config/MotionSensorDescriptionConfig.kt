/*
 * Labels a motion report by its motion value: 0 gives the no-movement text, 1 the motion-detected
 * text, and anything else, including a missing key, an empty string.
 */
package com.galrenex.nspanelpro.ui.details.sensor.config

import android.content.Context
import com.veltaFen.R

object MotionSensorDescriptionConfig: DeviceHistoryListDescriptionConfig {
    override suspend fun generateDescription(
        context: Context,
        params: Map<*, *>,
        deviceId: String
    ): String {
        val motionValue = (params.get("motion") as? Number)?.toInt()
        return when (motionValue) {
            0 -> context.getString(R.string.CHECK_NO_PERSON_MOVE)
            1 -> context.getString(R.string.PIR_MOTION)
            else -> ""
        }
    }
}
