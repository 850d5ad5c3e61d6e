/*
 * Reads every V2 custom ringtone for the module context and sends the list as a
 * RINGTONE_INFO_NOTIFY object, with authentication required and the given sessionId passed
 * through. Each ringtone carries only its id, fileName, size and format.
 */
package com.galrenex.localweb.web.modules.sys.notifier

import com.galrenex.common.log.Logger
import com.galrenex.common.repository.ringtone.v2.RingtoneV2Repository
import com.galrenex.localweb.LocalWebModule
import com.galrenex.localweb.web.WsSessionManager
import com.galrenex.localweb.web.modules.sys.SysActions
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

private const val TAG = "SysModule.ringtoneInfoNotify"

/**
 * 铃声信息变化通知。
 */
suspend fun ringtoneInfoNotify(sessionId: String? = null) {
    val logTag = TAG
    try {
        val context = LocalWebModule.requireContext()
        
        // 1. 获取最新的自定义铃声列表 (V2)
        val customRingtones = RingtoneV2Repository.getAllCustomRingtoneInfo(context)

        // 2. 构造通知数据
        val result = buildJsonObject {
            // An empty repository result still sends "ringtoneList": [].
            put("ringtoneList", buildJsonArray {
                customRingtones.forEach { info ->
                    add(buildJsonObject {
                        put("id", info.id)
                        put("fileName", info.fileName)
                        put("size", info.size)
                        put("format", info.format)
                    })
                }
            })
        }

        Logger.d(logTag, "铃声信息更新，通知本地网页：$result")

        // 3. 发送 WebSocket 通知
        WsSessionManager.notify(
            action = SysActions.RINGTONE_INFO_NOTIFY,
            data = result,
            needAuth = true,
            sessionId = sessionId
        )
        
    } catch (e: Exception) {
        // Any failure while getting the context, reading the repository or sending is only logged,
        // so no notification goes out and the caller is not told.
        Logger.e(logTag, "$logTag Fail: $e")
    }
}
