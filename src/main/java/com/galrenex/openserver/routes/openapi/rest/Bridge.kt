/*
 * Serves the bridge's REST handlers on Ktor: handing out access tokens during a timed window,
 * reporting the device's network identity, and setting the local volume. startTokenTime opens a
 * five-minute window by clearing the per-IP map and lowering TOKEN_LIMIT_FLAG, and a background
 * coroutine raises the flag again when the window ends. getBridgeAccessToken checks the content
 * type, then calls assertTokenTimeLimit, which reads that same flag and map, before it registers a
 * token and records it against the caller's address. Every reply, errors included, is wrapped by
 * createSuccessResponse.
 */
package com.galrenex.openserver.routes.openapi.rest

import android.content.Context
import android.util.Log
import com.galrenex.common.log.Logger
import com.galrenex.common.setting_config.SystemSettingManager
import com.galrenex.common.setting_config.data.LocalVolumeInfo
import com.galrenex.common.static_message.StaticDataManager
import com.galrenex.openserver.RequestValidator
import com.galrenex.openserver.ResponseData
import com.galrenex.openserver.getActiveIPv4
import com.galrenex.openserver.getOpenApiDomain
import com.galrenex.openserver.registerNewToken
import com.galrenex.openserver.utils.OpenApiResponseUtil
import io.ktor.server.plugins.origin
import io.ktor.server.request.receiveText
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingCall
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONObject

private const val TAG = "RestBridge"
/**
 * True means token issuance is closed; it starts closed until startTokenTime runs.
 */
private var TOKEN_LIMIT_FLAG: Boolean = true
/**
 * 5 * 60 * 1000 = 300000 ms, which the log at the end of startTokenTime prints as 300 seconds.
 */
private const val TIME_LIMIT = 5 * 60 * 1000L

/**
 * Keeps the pending reset coroutine so that a later call can cancel it and restart the full
 * window.
 */
private var tokenJob: Job? = null

/**
 * Maps a client's remote address to the token issued to it in the current window; an entry blocks
 * a second token for that address.
 */
private var IP_TOKEN_MAP: MutableMap<String, String> = mutableMapOf()

// Opens a time window in which each client IP may obtain one access token.
fun startTokenTime() {
    // Cancelling first makes a repeated call restart the window, so an older timer cannot close a
    // newer window early.
    tokenJob?.cancel()
    tokenJob = null
    IP_TOKEN_MAP.clear()
    TOKEN_LIMIT_FLAG = false

    tokenJob = CoroutineScope(Dispatchers.Default).launch {
        delay(TIME_LIMIT)
        IP_TOKEN_MAP.clear()
        TOKEN_LIMIT_FLAG = true
        Logger.d(TAG, "Token time limit reached, resetting state")
    }
    Logger.d(TAG, "Token time limit started, will reset in ${TIME_LIMIT / 1000} seconds")
}

suspend fun RoutingCall.getBridgeAccessToken() {
    try {
        val remoteIp = request.origin.remoteAddress
        // The elvis chain runs the token-window check only when the content-type check returns
        // null.
        var errorResponse = RequestValidator.assertContentType(this)
            ?: assertTokenTimeLimit(remoteIp)

        if (errorResponse != null) {
            // Rejections are still wrapped by createSuccessResponse; the error code travels inside
            // the ResponseData, such as 401 from assertTokenTimeLimit.
            respond(OpenApiResponseUtil.createSuccessResponse(errorResponse))
            return
        }
        // The address is recorded only when the token is non-empty; a null or empty token gives
        // serverError and leaves that address free to try again.
        val token = registerNewToken()
        if(!token.isNullOrEmpty()){
            IP_TOKEN_MAP[remoteIp] = token
            respond(OpenApiResponseUtil.createSuccessResponse(
                OpenApiResponseUtil.success(mapOf("token" to token))
            ))
            return
        }
        respond(OpenApiResponseUtil.createSuccessResponse(OpenApiResponseUtil.serverError()))
    }catch (e: Exception){
        Logger.d(TAG, "getBridgeAccessToken failed: ${e}")
        respond(OpenApiResponseUtil.createSuccessResponse(OpenApiResponseUtil.serverError()))
    }
}


suspend fun getBridgeInfo(context: Context, call: RoutingCall) {
    try {
        var errorResponse = RequestValidator.assertContentType(call)

        if (errorResponse != null) {
            call.respond(OpenApiResponseUtil.createSuccessResponse(errorResponse))
            return
        }

        val localIpAddress = getActiveIPv4(context)
        val macAddr = StaticDataManager.getSTAMac()
        val appVer = StaticDataManager.getAppVersionName()
        val openApiDomain = getOpenApiDomain()

        // Only a missing IPv4 address or an empty MAC fails here; the app version and domain are
        // not checked.
        if (localIpAddress.isNullOrEmpty() || macAddr.isEmpty()) {
            call.respond(OpenApiResponseUtil.createSuccessResponse(OpenApiResponseUtil.serverError()))
            return
        }
        var data = OpenApiResponseUtil.success(mapOf(
            "ip" to localIpAddress,
            "mac" to macAddr,
            "domain" to openApiDomain,
            "fw_version" to appVer
        ))
        call.respond(OpenApiResponseUtil.createSuccessResponse(data))

    }catch (e: Exception){
        Logger.d(TAG, "getBridgeInfo failed: ${e}")
        // Any exception in this handler answers paramsError, whereas the token handler answers
        // serverError.
        call.respond(OpenApiResponseUtil.createSuccessResponse(OpenApiResponseUtil.paramsError()))
    }
}

suspend fun RoutingCall.updateBridgeInfo() {
    try {
        var errorResponse = RequestValidator.assertUniversalRequest(this)

        if (errorResponse != null) {
            respond(OpenApiResponseUtil.createSuccessResponse(errorResponse))
            return
        }

        val contentText = receiveText()

        // Malformed JSON throws here, and getInt throws when the value can't be read as an int;
        // both reach the outer catch and give paramsError, so the null check below only covers an
        // absent key.
        val json = JSONObject(contentText)
        val hasVolume = json.has("volume")
        val volume = if (hasVolume) json.getInt("volume") else null

        if (volume == null) {
            Logger.d(TAG, "updateBridgeInfo failed: volume is required or invalid")
            respond(OpenApiResponseUtil.createSuccessResponse(OpenApiResponseUtil.paramsError()))
            return
        }

        // The accepted range is 0..100 inclusive; for example, 100 passes and 101 is rejected.
        if (volume < 0 || volume > 100) {
            Logger.d(TAG, "updateBridgeInfo failed: volume out of range (0-100)")
            respond(OpenApiResponseUtil.createSuccessResponse(OpenApiResponseUtil.paramsError()))
            return
        }

        // This inner catch answers serverError for a storage failure, keeping it apart from parse
        // failures, which the outer catch answers with paramsError.
        try {
            SystemSettingManager.setLocalVolumeInfo(LocalVolumeInfo(volume))
            respond(OpenApiResponseUtil.createSuccessResponse(OpenApiResponseUtil.success()))
        }catch (e: Exception){
            Logger.d(TAG, "updateBridgeInfo failed: ${e}")
            respond(OpenApiResponseUtil.createSuccessResponse(OpenApiResponseUtil.serverError()))
        }

    }catch (e: Exception){
        Logger.d(TAG, "updateBridgeInfo failed: ${e}")
        respond(OpenApiResponseUtil.createSuccessResponse(OpenApiResponseUtil.paramsError()))
    }
}

// Rejects the request outside the token window or when the IP already holds a token.
private fun assertTokenTimeLimit(ip: String): ResponseData? {
    // Either condition rejects the request: before any startTokenTime call the flag is true, so
    // every address gets 401, and inside the window a second request from the same address finds
    // its own map entry.
    if(TOKEN_LIMIT_FLAG||IP_TOKEN_MAP.contains(ip)){
        Log.d(TAG, "not pressed or pressed over 5 min.")
        return ResponseData(401, emptyMap(), "not pressed or pressed over 5 min.")
    }
    return null
}
