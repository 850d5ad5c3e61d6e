/*
 * Sends this device's outlet names to web sessions as a switchesOutletName object. One overload
 * takes a map that is already loaded. The other reads the current map for the device id from
 * ChannelNameRepository and hands it to the first overload.
 */
package com.galrenex.localweb.web.modules.sys.notifier

import com.galrenex.common.repository.ChannelNameRepository
import com.galrenex.common.static_message.StaticDataManager
import com.galrenex.localweb.LocalWebModule
import com.galrenex.localweb.web.WsSessionManager
import com.galrenex.localweb.web.modules.sys.SysActions
import kotlinx.coroutines.flow.first
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

suspend fun switchesOutletNameNotify(
    channelNames: Map<*,*>?,
    sessionId: String? = null
) = catching("SysModule") {
    val json: JsonObject = buildJsonObject {
        val channelMap = buildJsonObject {
            // A null map still sends a message, with an empty switchesOutletName object.
            channelNames?.forEach {
                val key = it.key
                val value = it.value
                // The map is untyped, so any entry whose key or value is not a String is dropped
                // without notice, e.g. {"1": "Lamp", "2": 5} sends only "1".
                if (key is String && value is String){
                    put(key, value)
                }
            }
        }
        put("switchesOutletName", channelMap)
    }
    WsSessionManager.notify(
        SysActions.SWITCHES_OUTLET_NAME_NOTIFY,
        json,
        sessionId = sessionId
    )
}

suspend fun switchesOutletNameNotify(
    sessionId: String?
) = catching("SysModule") {
    val deviceID = StaticDataManager.getDeviceID()
    val channelNames = ChannelNameRepository.getInstance(
        LocalWebModule.requireContext()
    ).getChannelNameMapFlow(deviceID).first()
    switchesOutletNameNotify(channelNames,sessionId)
}
