/*
 * Saves whether the wallpaper is blurred, writing the flag to secure config and to device info. As
 * a singleton WsMessageHandler rather than a BaseWsMessageHandler, it builds its own success
 * result with error 0. Any failure is logged and rethrown instead of being returned as a result.
 */
package com.galrenex.localweb.web.modules.sys.handler

import com.galrenex.common.log.Logger
import com.galrenex.common.repository.DeviceInfoRepository
import com.galrenex.common.setting_config.ConfigConstants
import com.galrenex.common.setting_config.SecureConfigManager
import com.galrenex.localweb.web.WsHandleResult
import com.galrenex.localweb.web.WsMessageContext
import com.galrenex.localweb.web.WsMessageHandler
import com.galrenex.localweb.web.modules.sys.SysActions
import com.galrenex.localweb.web.util.dataObject
import com.google.gson.Gson
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.jsonPrimitive

internal object SetWallpaperBlurHandler : WsMessageHandler {
    override val action: String = SysActions.SET_WALLPAPER_BLUR
    private const val TAG = "SysModule.SetWallpaperBlurHandler"

    override suspend fun handle(context: WsMessageContext): WsHandleResult {
        try {
            // A missing data object or a missing isBlur key defaults to false. A value that is not
            // a JSON boolean primitive throws and is handled by the catch below.
            val isBlur = context.dataObject()?.get("isBlur")?.jsonPrimitive?.boolean ?: false
            SecureConfigManager.putBoolean(ConfigConstants.DIY_IMAGE_BLUR_LOCAL_STROAGE_KEY, isBlur)
            DeviceInfoRepository.setDeviceInfoParam(
                "isBlur",
                Gson().toJson(isBlur),
            )
            return WsHandleResult(error = 0, action = SysActions.SET_WALLPAPER_BLUR_RSP)
        } catch (e: Exception) {
            Logger.e(TAG, "$TAG Fail: $e")
            // error() throws IllegalStateException, so no WsHandleResult is returned when the
            // handler fails.
            error("$TAG Fail: ${e.message}")
        }
    }
}
