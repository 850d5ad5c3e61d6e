/*
 * Serves two REST handlers for device hardware: a reboot and speaker playback of a beep or a
 * sound. Each handler first runs RequestValidator.assertUniversalRequest and, if that returns a
 * result, sends it back and stops. The speaker handler reads the raw body as text in the request's
 * charset and parses it as JSON. It then dispatches on the "type" field to the matching validator,
 * resolves the requested name to a configured file and starts playback through
 * SystemSettingManager. Every outcome, errors included, is wrapped by createSuccessResponse.
 */
package com.galrenex.openserver.routes.openapi.rest

import android.content.Context
import com.galrenex.common.log.Logger
import com.galrenex.common.setting_config.SystemSettingManager
import com.galrenex.common.setting_config.music.MusicConstants
import com.galrenex.openserver.RequestValidator
import com.galrenex.openserver.ResponseData
import com.galrenex.openserver.utils.OpenApiResponseUtil
import com.galrenex.openserver.utils.OpenApiResponseUtil.createSuccessResponse
import com.galrenex.openserver.utils.OpenApiResponseUtil.paramsError
import com.galrenex.openserver.utils.OpenApiResponseUtil.serverError
import io.ktor.http.BadContentTypeFormatException
import io.ktor.http.HttpHeaders
import io.ktor.server.plugins.BadRequestException
import io.ktor.server.request.contentCharset
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingCall
import io.ktor.utils.io.ByteReadChannel
import io.ktor.utils.io.core.readText
import io.ktor.utils.io.readRemaining
import org.json.JSONObject

private const val TAG = "RestHardware"

suspend fun controlReboot(call: RoutingCall) {
    try {
        // A non-null result is the error to report, and the handler returns without rebooting;
        // null means the request passed.
        RequestValidator.assertUniversalRequest(call)?.let {
            call.respond(createSuccessResponse(it))
            return
        }
        // The reboot is requested before the success response is sent.
        SystemSettingManager.rebootNsPro()
        call.respond(createSuccessResponse(OpenApiResponseUtil.success()))
    } catch (e: Exception) {
        // Any exception, from validation or the reboot call, is logged and reported as a parameter
        // error.
        Logger.d(TAG, "controlReboot failed: $e")
        call.respond(createSuccessResponse(paramsError()))
    }
}

suspend fun controlSpeaker(context: Context, call: RoutingCall) {
    try {
        RequestValidator.assertUniversalRequest(call)?.let {
            call.respond(createSuccessResponse(it))
            return
        }

        // Falls back to UTF-8 when the Content-Type carries no charset. A malformed header becomes
        // a BadRequestException, which the outer catch reports as paramsError.
        val charset = try {
            call.request.contentCharset() ?: Charsets.UTF_8
        } catch (e: BadContentTypeFormatException) {
            throw BadRequestException(
                "Illegal Content-Type format: ${call.request.headers[HttpHeaders.ContentType]}", e
            )
        }

        // Reads the whole body and decodes it with that charset; text that is not a JSON object
        // makes JSONObject throw, which also lands in the outer catch.
        val contentBytes = call.receive<ByteReadChannel>().readRemaining().readText(charset)
        val dataMap = JSONObject(contentBytes)

        // A missing or unrecognised type matches neither branch and falls to the else case.
        val type = dataMap.optString("type")
        when (type) {
            "play_beep" -> {
                try {
                    // A missing "beep" key yields null, which the validator rejects; a "beep"
                    // value that is not an object throws here and is reported as serverError.
                    val beepObj = if (dataMap.has("beep")) dataMap.getJSONObject("beep") else null
                    val validationError = validateBeepObject(beepObj)
                    if (validationError != null) {
                        call.respond(createSuccessResponse(validationError))
                        return
                    }

                    // The non-null assertion holds because the validator returns null only for a
                    // non-null object with a non-blank name and a volume in 0..100.
                    val name = beepObj!!.getString("name")
                    val volume = beepObj.getInt("volume")

                    // Matching is by prefix, and the first configured file name starting with the
                    // given name wins. For example, "ding" would select "ding.mp3" if that
                    // appeared first in the list.
                    val realFileName =
                        MusicConstants.speakerBeepMusicConfig.fileNameList.find { it.startsWith(name) }
                    if (realFileName == null) {
                        call.respond(createSuccessResponse(paramsError()))
                        return
                    }

                    SystemSettingManager.startMusicPlay(
                        context, "speakerBeep", realFileName, false, volume, 10000L
                    )
                    call.respond(createSuccessResponse(OpenApiResponseUtil.success()))
                } catch (e: Exception) {
                    Logger.d(TAG, "controlSpeaker failed: $e")
                    call.respond(createSuccessResponse(serverError()))
                }
            }

            "play_sound" -> {
                try {
                    val soundObj =
                        if (dataMap.has("sound")) dataMap.getJSONObject("sound") else null
                    val validationError = validateSoundObject(soundObj)
                    if (validationError != null) {
                        call.respond(createSuccessResponse(validationError))
                        return
                    }

                    val name = soundObj!!.getString("name")
                    // The validator has already limited countdown to 0..1799.
                    val countdown = soundObj.getLong("countdown")
                    val volume = soundObj.getInt("volume")

                    val realFileName =
                        MusicConstants.speakerSoundMusicConfig.fileNameList.find { it.startsWith(name) }
                    if (realFileName == null) {
                        call.respond(createSuccessResponse(paramsError()))
                        return
                    }

                    // The countdown is multiplied by 1000 before being passed, so 30 becomes 30000
                    // and the maximum of 1799 becomes 1799000.
                    SystemSettingManager.startMusicPlay(
                        context,
                        "speakerSound",
                        realFileName,
                        true,
                        volume,
                        countdown * 1000
                    )
                    call.respond(createSuccessResponse(OpenApiResponseUtil.success()))
                } catch (e: Exception) {
                    Logger.d(TAG, "controlSpeaker failed: $e")
                    call.respond(createSuccessResponse(serverError()))
                }
            }

            else -> {
                call.respond(createSuccessResponse(paramsError("invalid type")))
            }
        }
    } catch (e: Exception) {
        Logger.d(TAG, "controlSpeaker failed: $e")
        call.respond(createSuccessResponse(paramsError()))
    }
}

/**
 * Returns null when the object is valid, otherwise a paramsError for the first failing check, in
 * the order name, volume, countdown. A value that org.json cannot convert to the needed type
 * throws JSONException, reported as an invalid format.
 */
private fun validateSoundObject(soundObj: JSONObject?): ResponseData? {
    if (soundObj == null) return paramsError("sound object is required")

    return try {
        // Validate name
        if (!soundObj.has("name")) return paramsError("name is required")
        val name = soundObj.getString("name")
        if (name.isBlank()) return paramsError("name cannot be empty")

        // Validate volume
        if (!soundObj.has("volume")) return paramsError("volume is required")
        val volume = soundObj.getInt("volume")
        // Both ends are accepted, so 0 and 100 pass and 101 fails.
        if (volume < 0 || volume > 100) return paramsError("volume must be between 0 and 100")

        // Validate countdown
        if (!soundObj.has("countdown")) return paramsError("countdown is required")
        val countdown = soundObj.getLong("countdown")
        // The upper bound is exclusive: 1799 passes, 1800 is rejected.
        if (countdown < 0 || countdown >= 1800) return paramsError("countdown must be between 0 and 1799")

        null // All validations passed
    } catch (e: Exception) {
        paramsError("invalid sound object format")
    }
}

/**
 * Applies the same name and volume checks as the sound validator, without a countdown, and returns
 * null only when all pass.
 */
private fun validateBeepObject(beepObj: JSONObject?): ResponseData? {
    if (beepObj == null) return paramsError("beep object is required")

    return try {
        // Validate name
        if (!beepObj.has("name")) return paramsError("name is required")
        val name = beepObj.getString("name")
        if (name.isBlank()) return paramsError("name cannot be empty")

        // Validate volume
        if (!beepObj.has("volume")) return paramsError("volume is required")
        val volume = beepObj.getInt("volume")
        if (volume < 0 || volume > 100) return paramsError("volume must be between 0 and 100")

        null // All validations passed
    } catch (e: Exception) {
        paramsError("invalid beep object format")
    }
}
