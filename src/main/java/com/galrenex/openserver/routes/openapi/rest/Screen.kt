/*
 * Ktor handlers for screen settings: brightness, automatic screen-off and screen wake-up. Each
 * runs inside withValidatedRequest, reads a JSON body where needed, applies it through
 * SystemSettingManager or NotifyDispatcher, and answers through
 * OpenApiResponseUtil.createSuccessResponse. Any exception, including a failed check, is caught,
 * logged with TAG and answered as paramsError.
 */
package com.galrenex.openserver.routes.openapi.rest

import android.content.Context

import com.galrenex.common.log.Logger
import com.galrenex.common.manager.notify.NotifyDispatcher
import com.galrenex.common.model.DndNotifyType
import com.galrenex.common.model.LightScreenAction
import com.galrenex.common.model.NotifyActionEvent
import com.galrenex.common.setting_config.SystemSettingManager
import com.galrenex.common.setting_config.data.DisplayAutoLockTime
import com.galrenex.openserver.withValidatedRequest
import com.galrenex.openserver.utils.OpenApiResponseUtil

import io.ktor.server.request.receiveText
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingCall

import org.json.JSONObject

/**
 * 修改亮度
 */
suspend fun updateBrightnessSetting(call: RoutingCall) {
    call.withValidatedRequest {
        try {
            // The stored display info is read first so that manual mode can change only its
            // brightness and write it back; auto mode never uses it.
            val displayInfo = SystemSettingManager.getLocalDisplayInfo()
            val request = call.receiveText()
            val requestJson = JSONObject(request)
            val mode = requestJson.getString("mode")
            if (mode == "auto") {
                SystemSettingManager.setUseAutomatic(true)
            } else if (mode == "manual") {
                val value = requestJson.getInt("value")
                // The range is inclusive, 0..100; for example 101 makes check throw
                // IllegalStateException("value range error"), which the catch below returns as a
                // params error.
                check(value in BRIGHTNESS_MIN_VALUE..BRIGHTNESS_MAX_VALUE) {
                    "value range error"
                }
                // Automatic mode is turned off first, then the value is both saved into the stored
                // display info and applied directly.
                SystemSettingManager.setUseAutomatic(false)
                displayInfo.brightness = value
                SystemSettingManager.setLocalDisplayInfo(displayInfo)
                SystemSettingManager.setScreenBrightness(value)
            } else {
                // Any mode other than "auto" or "manual" throws here with "mode params error".
                check(false) {
                    "mode params error"
                }
            }
            call.respond(OpenApiResponseUtil.createSuccessResponse(OpenApiResponseUtil.success()))
        } catch (e: Exception) {
            Logger.d(TAG, "updateBrightnessSetting failed: $e")
            // A missing or mistyped key throws JSONException, and its message is returned; a null
            // message falls back to "wrong params".
            call.respond(OpenApiResponseUtil.createSuccessResponse(OpenApiResponseUtil.paramsError(e.message ?: "wrong params")))
        }
    }
}

/**
 * 修改自动息屏
 */
suspend fun updateDisplaySetting(call: RoutingCall) {
    call.withValidatedRequest {
        try {
            val displayInfo = SystemSettingManager.getLocalDisplayInfo()
            val request = call.receiveText()
            val requestJson = JSONObject(request)
            val autoScreenOff = requestJson.getJSONObject("auto_screen_off")
            val enable = autoScreenOff.getBoolean("enable")
            // When enable is false, duration is not read, and the lock time becomes
            // DisplayAutoLockTime.NEVER.value.
            if (!enable) {
                displayInfo.autoLockTime = DisplayAutoLockTime.NEVER.value
            } else {
                val duration = autoScreenOff.getInt("duration")
                // Inclusive range, so 15 and 1800 pass and 10 is rejected.
                check(duration in 15..1800) {
                    "value range error"
                }
                displayInfo.autoLockTime = duration
            }
            SystemSettingManager.updateSystemSettingLockTime(displayInfo)
            call.respond(OpenApiResponseUtil.createSuccessResponse(OpenApiResponseUtil.success()))
        } catch (e: Exception) {
            Logger.d(TAG, "updateDisplaySetting failed: $e")
            call.respond(OpenApiResponseUtil.createSuccessResponse(OpenApiResponseUtil.paramsError(e.message ?: "wrong params")))
        }
    }
}

/**
 * 唤醒屏幕
 */
suspend fun handleDisplayWakeUp(context: Context, call: RoutingCall) {
    call.withValidatedRequest {
        try {
            // Takes no request body and sends a LightScreenAction with status true, tagged
            // OPEN_API.
            NotifyDispatcher.dispatch(
                context,
                NotifyActionEvent(DndNotifyType.OPEN_API, LightScreenAction(status = true))
            )
            call.respond(OpenApiResponseUtil.createSuccessResponse(OpenApiResponseUtil.success()))
        } catch (e: Exception) {
            Logger.d(TAG, "handleDisplayWakeUp failed: $e")
            // This failure path returns paramsError with no message.
            call.respond(OpenApiResponseUtil.createSuccessResponse(OpenApiResponseUtil.paramsError()))
        }
    }
}

private const val TAG = "RestHardware"
private const val BRIGHTNESS_MAX_VALUE = 100
private const val BRIGHTNESS_MIN_VALUE = 0
