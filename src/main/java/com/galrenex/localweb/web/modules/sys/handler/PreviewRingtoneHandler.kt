/*
 * Starts or stops a ringtone preview from a WebSocket message that carries "id" and "type"
 * strings. For "play", a test BuzzerAlarm is built for "custom/<id>" and handed to
 * SceneManager.testBuzzerAlarm. For "stop", SystemSettingManager.stopMusicPlay() is called. The id
 * is required for both types. Success returns code 0 with the PREVIEW_RINGTONE_RSP action. Any
 * exception is logged and rethrown, so this handler never returns a failure result.
 */
package com.galrenex.localweb.web.modules.sys.handler

import com.galrenex.common.log.Logger
import com.galrenex.common.manager.scene.SceneManager
import com.galrenex.common.model.BuzzerAlarm
import com.galrenex.common.setting_config.SystemSettingManager
import com.galrenex.localweb.LocalWebModule
import com.galrenex.localweb.web.WsHandleResult
import com.galrenex.localweb.web.WsMessageContext
import com.galrenex.localweb.web.WsMessageHandler
import com.galrenex.localweb.web.modules.sys.SysActions
import com.galrenex.localweb.web.util.dataObject

import kotlinx.serialization.json.jsonPrimitive

/**
 * WebSocket 系统铃声预览处理器。
 */
internal object PreviewRingtoneHandler : WsMessageHandler {
    /**
     * The tag is used in the log lines and also as the prefix of the rethrown error message.
     */
    private const val TAG = "SysModule.PreviewRingtoneHandler"
    override val action: String = SysActions.PREVIEW_RINGTONE

    override suspend fun handle(context: WsMessageContext): WsHandleResult {
        return try {
            val data = context.dataObject()
            // A null data object, a missing key, or a non-primitive value all fail here, and the
            // catch below handles each of them.
            val id = data?.get("id")?.jsonPrimitive?.content
                ?: error("获取 id 失败")
            // The id check above already stops a null data object, so data can be indexed directly
            // here.
            val type = data["type"]?.jsonPrimitive?.content
                ?: error("获取 type 失败")

            when (type) {
                "play" -> {
                    // The file path is built under "custom/" from the id; the fixed volume and
                    // duration are kept for every preview.
                    val buzzerAlarm = BuzzerAlarm(
                        test = true,
                        mode = null,
                        fileName = "custom/$id",
                        volume = 100,
                        duration = 0xFFFF
                    )
                    Logger.d(TAG, "播放预览音频: $buzzerAlarm")
                    SceneManager.testBuzzerAlarm(
                        LocalWebModule.requireContext(),
                        buzzerAlarm
                    )
                }

                "stop" -> {
                    Logger.d(TAG, "停止预览音频")
                    SystemSettingManager.stopMusicPlay()
                }

                else -> error("不支持的 type")
            }
            // The response code and action are fixed and do not depend on which type was handled.
            WsHandleResult(0, action = SysActions.PREVIEW_RINGTONE_RSP)
        } catch (e: Exception) {
            Logger.e(TAG, "$TAG Fail: $e")
            // Errors raised inside the try are wrapped again. For example, type "pause" ends as
            // IllegalStateException("SysModule.PreviewRingtoneHandler Fail: 不支持的 type").
            error("$TAG Fail: ${e.message}")
        }
    }
}
