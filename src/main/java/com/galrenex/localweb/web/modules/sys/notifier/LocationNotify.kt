/*
 * Reads the stored weather location and sends its longitude, latitude and city name as a
 * string-to-string JSON object under the location action, to the given session or by the default
 * that a null id selects.
 */
package com.galrenex.localweb.web.modules.sys.notifier

import com.galrenex.common.log.Logger
import com.galrenex.common.repository.CommonDataRepository
import com.galrenex.localweb.web.WsSessionManager
import com.galrenex.localweb.web.modules.sys.SysActions
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject

suspend fun locationNotify(sessionId: String? = null) {
    try {
        val location = CommonDataRepository.getLocalWeatherLocationInfo()
        // A missing location or any missing field becomes an empty string, so the payload always
        // contains all three keys.
        val lon = location?.lon ?: ""
        val lat = location?.lat ?: ""
        val cityName = location?.name ?: ""

        val nameSpec = SysActions.LOCATION_NOTIFY

        val data: Map<String, String> = mapOf(
            "lon" to lon,
            "lat" to lat,
            "cityName" to cityName,
        )
        // The authorization flag is not passed here, so the notify default applies.
        WsSessionManager.notify(
            action = nameSpec,
            data = Json.encodeToJsonElement(
                MapSerializer(
                    String.serializer(),
                    String.serializer()
                ),
                data
            ).jsonObject,
            sessionId = sessionId
        )
    } catch (e: Exception) {
        // Any exception from the read, the encoding or the send is logged and swallowed, so
        // callers never see the failure.
        Logger.e("SysModule", "SysModule Fail: $e")
    }
}
