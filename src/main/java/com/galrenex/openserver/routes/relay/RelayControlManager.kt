package com.galrenex.openserver.routes.relay

import android.content.Context
import com.galrenex.common.log.Logger
import com.galrenex.common.static_message.StaticDataManager
import com.galrenex.common.utils.OperatorUtil
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.ktor.http.ContentType
import io.ktor.server.request.receiveText
import io.ktor.server.response.respondText
import io.ktor.server.routing.RoutingCall
import org.json.JSONObject

/**
 * 局域网 zeroconf 继电器控制：POST /zeroconf/switch 或 /zeroconf/switches，
 * 请求体 {sequence, deviceid, data}，data 为 {"switches":[{"outlet":0,"switch":"on"}]} 这类参数，
 * 交给本机继电器执行，回复 {sequence, error}
 */
object RelayControlManager {

    private const val TAG = "RelayControlManager"

    private val RELAY_KEYS = setOf("switch", "switches")

    suspend fun controlRelay(context: Context, relayName: String, call: RoutingCall) {
        // Declared outside the try so a failed request still echoes any sequence parsed before the
        // failure. It stays empty if the body is not JSON.
        var sequence = ""
        val error = try {
            val body = JSONObject(call.receiveText())
            sequence = body.optString("sequence")
            // A missing "data" key throws here, and the reply becomes error 400.
            val params: Map<String, Any> = Gson().fromJson(
                body.get("data").toString(),
                object : TypeToken<Map<String, Any>>() {}.type
            )
            Logger.d(TAG, "controlRelay: $relayName $params")
            // Only the switch and switches routes pass, and data must carry the same key. Anything
            // else answers 400 without touching the relay.
            if (relayName in RELAY_KEYS && params.containsKey(relayName)) {
                OperatorUtil.changeDeviceStatus(context, StaticDataManager.getDeviceID(), params)
            } else {
                400
            }
        } catch (e: Exception) {
            Logger.e(TAG, "controlRelay failed: $e")
            400
        }
        call.respondText(
            JSONObject().put("sequence", sequence).put("error", error).toString(),
            ContentType.Application.Json
        )
    }
}
