/*
 * Runs a collector on the IO dispatcher. It merges three wallpaper settings and a blur flag into
 * one value and calls wallpaperInfoNotify when the image id or the blur flag changes. The combined
 * value is only used to filter out repeats, and the notifier gets no arguments. The collector runs
 * until the calling scope is cancelled or a flow throws.
 */
package com.galrenex.localweb.web.modules.sys.collection

import android.util.Log
import com.galrenex.common.log.Logger
import com.galrenex.common.repository.DeviceInfoRepository
import com.galrenex.common.setting_config.ConfigConstants
import com.galrenex.common.setting_config.SecureConfigManager
import com.galrenex.localweb.web.modules.sys.notifier.wallpaperInfoNotify
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch

private const val TAG = "SysModule.startWallpaperInfoCollection"

/**
 * 监听壁纸信息并在变化时发出通知
 */
fun CoroutineScope.startWallpaperInfoCollection() = launch(Dispatchers.IO) {
    try {
        Logger.d(TAG, "监听壁纸信息")
        // combine emits nothing until all four flows have produced a value, then emits again on
        // any change; that first value notifies at once.
        combine(
            SecureConfigManager.getStringFlow(ConfigConstants.MAIN_SCREEN_DIY_BKIMAGE_ID),
            SecureConfigManager.getStringFlow(ConfigConstants.MAIN_SCREEN_DIY_BKIMAGE_ORIGINAL_FILE_NAME),
            SecureConfigManager.getLongFlow(ConfigConstants.DIY_IMAGE_LOCAL_STROAGE_SIZE),
            DeviceInfoRepository.getDeviceInfoParamFlow("isBlur", Boolean::class.java, true),
        ) { bkimId, originalFileName, size, isBlur ->
            WallpaperInfoNotifyInfo(
                bkimId = bkimId,
                originalFileName = originalFileName,
                size = size,
                isBlur = isBlur
            )
        }
            .distinctUntilChanged { info1, info2 ->
                info1.bkimId == info2.bkimId &&
                        info1.isBlur == info2.isBlur
            }
            .collect {
                // Only bkimId and isBlur are compared above, so a change to just the file name or
                // size never reaches this call.
                wallpaperInfoNotify()
            }
    } catch (e: CancellationException) {
        // Cancelling the scope ends up here and is logged as a warning instead of being rethrown.
        Log.w(TAG, "关闭壁纸信息监听")
    } catch (e: Exception) {
        Logger.e(TAG, "监听壁纸信息失败: $e")
    }
}
