/*
 * Stops an active alarm. The current security type is mapped to its key, and that key's setting is
 * looked up. When a setting exists, its configured operations decide whether the strong reminder
 * is dismissed and whether a stop command is sent to the buzzer. The global alarm is then stopped
 * through SecurityManager in every case, even when no setting is found, and the reply is always
 * ok().
 */
package com.galrenex.localweb.web.modules.security.handler

import com.galrenex.common.manager.scene.SceneManager
import com.galrenex.common.manager.security.SecurityManager
import com.galrenex.common.repository.security.SecurityRepository
import com.galrenex.common.ui_delegate.CommonUIDelegateManager
import com.galrenex.localweb.LocalWebModule
import com.galrenex.localweb.web.BaseWsMessageHandler
import com.galrenex.localweb.web.WsHandleResult
import com.galrenex.localweb.web.WsMessageContext
import com.galrenex.localweb.web.modules.security.SecurityActions
import com.galrenex.localweb.web.util.seq
import com.google.gson.Gson

/**
 * 停止报警
 */
class StopAlarmHandler : BaseWsMessageHandler(SecurityActions.STOP_ALARM) {
    override suspend fun doHandle(context: WsMessageContext): WsHandleResult {
        val ctx = LocalWebModule.requireContext()
        val securityType = SecurityRepository.securityType
        val securityKey = SecurityRepository.getSecurityKeyByType(securityType)
        // 主动停止报警，如果配置了显示强提醒、播放语音，需要执行停止操作
        val securitySetting = SecurityRepository.getSecuritySetting(securityKey)
        if (securitySetting != null){
            // 关闭强提醒
            if (securitySetting.operation.criticalAlert != null) {
                CommonUIDelegateManager.getDelegate()?.dismissSecurityStrongReminder()
            }
            // 停止播放蜂鸣器
            if (securitySetting.operation.voiceAlert != null) {
                // The command body is the JSON {"mode":"stop"}, tagged with the message seq or,
                // when that is absent, the current time in milliseconds.
                val rawJson = Gson().toJson(
                    mapOf("mode" to "stop")
                )
                val prtVar = context.seq()?.toString() ?: System.currentTimeMillis().toString()
                SceneManager.handleBuzzerAlarm(rawJson,prtVar)
            }
        }
        // 去掉全局的报警
        SecurityManager.getInstance(ctx).stopAlarm()
        return ok()
    }
}
