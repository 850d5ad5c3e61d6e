/*
 * Builds a smoke alarm description by looking up the device's uiid, fetching the message function
 * registered for it, and passing it the params with null values removed.
 */
package com.galrenex.nspanelpro.ui.details.sensor.config

import android.content.Context
import android.util.Log
import com.galrenex.common.repository.DeviceRepository
import com.galrenex.common.utils.MapUtils
import com.galrenex.nspanelpro.config.UIIDDeviceMessageMap

object SmokeAlarmSensorDescriptionConfig : DeviceHistoryListDescriptionConfig {
    override suspend fun generateDescription(context: Context, params: Map<*, *>, deviceId: String): String {
        // A device that is not found falls back to uiid 0.
        val uiid = DeviceRepository.getInstance(context).getDeviceById(deviceId)?.uiId?:0
        val messageFunction =
            UIIDDeviceMessageMap.getMessageFunctionsByUiid(context,uiid)

        val filteredMap = params.filterValues { it != null }
        // When the cast helper returns null, an empty map is passed instead.
        val safeMap = MapUtils.safeCastToMapStringAny(filteredMap) ?: emptyMap()
        // getMessage runs twice, once for the log and once for the result.
        Log.d("SmokeAlarmSensorDescriptionConfig", messageFunction.getMessage(safeMap))
        return messageFunction.getMessage(safeMap)
    }

}
