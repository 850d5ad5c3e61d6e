/*
 * Turns a presence sensor's motion value into display text: a number such as 1.0 is truncated to
 * Int, 0 and 1 pick string resources, and anything else gives an empty string.
 */
package com.galrenex.nspanelpro.ui.details.sensor.config

import android.content.Context
import com.veltaFen.R

object PresenceSensorConfig : DeviceHistoryListDescriptionConfig {
    override suspend fun generateDescription(context: Context, params: Map<*, *>, deviceId: String): String {
        val motion = (params["motion"] as? Number)?.toInt()
        return when (motion) {
            0 -> context.getString(R.string.CHECK_NO_PERSON_MOVE) // 无人移动
            1 -> context.getString(R.string.PIR_MOTION) // 有人移动
            else -> ""
        }
    }
}
