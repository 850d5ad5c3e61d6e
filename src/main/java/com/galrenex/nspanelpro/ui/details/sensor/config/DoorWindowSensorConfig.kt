/*
 * Maps a contact sensor report's params to a label, testing split before lock, so
 * {"lock":0,"split":1} reads as a tamper alert rather than closed.
 */
package com.galrenex.nspanelpro.ui.details.sensor.config

import android.content.Context
import com.veltaFen.R

object DoorWindowSensorConfig : DeviceHistoryListDescriptionConfig {
    
    override suspend fun generateDescription(
        context: Context,
        params: Map<*, *>,
        deviceId: String
    ): String {
        val lockState = (params.get("lock") as? Number)?.toInt()
        val splitState = (params.get("split") as? Number)?.toInt()
        
        return when {
            splitState == 1 -> {
                context.getString(R.string.TAMPER_ALERT_TRIGGERED)
            }
            lockState != null -> {
                // Only lock 1 reads as opened; any other number, such as 0, reads as closed.
                context.getString(if (lockState == 1) R.string.CHECK_OPENED else R.string.CHECK_CLOSED)
            }
            else -> {
                context.getString(R.string.CHECK_CLOSED)
            }
        }
    }
}
