/*
 * Builds the wallpaper state as a JSON object and sends it through WsSessionManager under
 * WALLPAPER_INFO_NOTIFY, passing the optional sessionId through unchanged. The blur flag is always
 * sent, defaulting to true when nothing is stored. The file fields appear only when a custom
 * background image id is stored. Any exception is logged and swallowed, so callers get no failure
 * signal.
 */
package com.galrenex.localweb.web.modules.sys.notifier

import com.galrenex.common.log.Logger
import com.galrenex.common.repository.DeviceInfoRepository
import com.galrenex.common.setting_config.ConfigConstants
import com.galrenex.common.setting_config.SecureConfigManager
import com.galrenex.localweb.web.WsSessionManager
import com.galrenex.localweb.web.modules.sys.SysActions
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

private const val TAG = "SysModule.wallpaperInfoNotify"

/** * 上报壁纸信息 */
suspend fun wallpaperInfoNotify(sessionId: String? = null) {
    try {
        // 从 DeviceInfoRepository 读取 isBlur（默认 true）
        val isBlur = DeviceInfoRepository.getDeviceInfoParam<Boolean>(
            key = "isBlur",
            typeToken = Boolean::class.java,
            default = true
        )

        // 生成 fileName：拼接前缀 "image_" + diyImageId + ".png"
        val rawDiyImageId = SecureConfigManager.getString(ConfigConstants.MAIN_SCREEN_DIY_BKIMAGE_ID)
        // 去掉可能的引号
        val diyImageId = rawDiyImageId.replace("\"", "")
        // The blank test runs on the raw value, while the name is built from the quote-stripped
        // id; for example, a stored value of "42" in quotes becomes image_42.png.
        val fileName = if (rawDiyImageId.isNotBlank()) {
            "image_${diyImageId}.png"
        } else {
            null  // 为 null 时 fileName / size / originalFileName 均省略
        }

        // 读取 size 和 originalFileName
        val size: Long = SecureConfigManager.getLong(
            ConfigConstants.DIY_IMAGE_LOCAL_STROAGE_SIZE
        )
        // A blank stored name becomes null so that the payload below can fall back to the
        // generated fileName.
        val originalFileName: String? = SecureConfigManager.getString(
            ConfigConstants.MAIN_SCREEN_DIY_BKIMAGE_ORIGINAL_FILE_NAME
        ).ifBlank { null }

        Logger.d(TAG, "上报壁纸信息: isBlur=$isBlur | fileName=$fileName | originalFileName=$originalFileName | size=$size")

        // size is read even when fileName is null, but it is only emitted together with fileName.
        val data = buildJsonObject {
            put("isBlur", isBlur)
            if (fileName != null) {
                put("fileName", fileName)
                put("size", size)
                put("originalFileName", originalFileName ?: fileName)
            }
        }
        WsSessionManager.notify(SysActions.WALLPAPER_INFO_NOTIFY, data, sessionId = sessionId)
    } catch (e: Exception) {
        Logger.e(TAG, "$TAG Fail: $e")
    }
}
