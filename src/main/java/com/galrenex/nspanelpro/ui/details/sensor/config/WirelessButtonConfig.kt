/*
 * Describes a wireless button press: key 0, 1 or 2 picks a press-type string, and any other value
 * gives an empty one.
 */
package com.galrenex.nspanelpro.ui.details.sensor.config

import android.content.Context
import com.veltaFen.R

// 无线按钮描述配置
object WirelessButtonConfig : DeviceHistoryListDescriptionConfig {
    override suspend fun generateDescription(context: Context, params: Map<*, *>, deviceId: String): String {
        val key = (params["key"] as? Number)?.toInt()
        val outlet = (params["outlet"] as? Number)?.toInt()
        
        val keyText = when(key) {
            0 -> context.getString(R.string.CLICK) // 点击
            1 -> context.getString(R.string.DOUBLE_CLICK) // 双击
            2 -> context.getString(R.string.LONG_PRESS) // 长按
            else -> ""
        }
        
        // A present outlet is shown one-based after the channel label, so outlet 0 with key 1
        // reads as the channel label, then 1, then the double-click text.
        return if (outlet != null) {
            "${context.getString(R.string.CHANNEL)} ${outlet + 1} $keyText"
        } else {
            keyText
        }
    }
}
