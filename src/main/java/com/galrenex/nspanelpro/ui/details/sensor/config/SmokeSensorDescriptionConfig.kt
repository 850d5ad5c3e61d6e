/*
 * Maps a numeric smoke value to text: 0 and 1 pick string resources after truncation to Int, so
 * 1.0 counts as 1, and any other or missing value yields an empty string.
 */
package com.galrenex.nspanelpro.ui.details.sensor.config

import android.content.Context
import com.veltaFen.R

object SmokeSensorDescriptionConfig : DeviceHistoryListDescriptionConfig {
    override suspend fun generateDescription(context: Context, params: Map<*, *>, deviceId: String): String {
        val smoke = (params["smoke"] as? Number)?.toInt()
        return when (smoke) {
            0 -> context.getString(R.string.NO_SMOKE) // 无烟雾
            1 -> context.getString(R.string.SMOKE_DETECTED) // 有烟雾
            else -> ""
        }
    }
}
