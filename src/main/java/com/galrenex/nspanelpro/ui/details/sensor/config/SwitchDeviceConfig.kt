/*
 * Describes a single-channel switch from its switch string, compared case-insensitively, so On and
 * ON both pick the open resource; non-string or unknown values return an empty string.
 */
package com.galrenex.nspanelpro.ui.details.sensor.config

import android.content.Context
import com.veltaFen.R

/*
  一般的单通道开关
 */
object SwitchDeviceConfig : DeviceHistoryListDescriptionConfig {
    override suspend fun generateDescription(
        context: Context,
        params: Map<*, *>,
        deviceId: String
    ): String {
        val switchValue = params["switch"] as? String
        return when (switchValue?.lowercase()) {
            "on" -> context.getString(R.string.OPEN)
            "off" -> context.getString(R.string.CLOSE)
            else -> ""
        }
    }
}
