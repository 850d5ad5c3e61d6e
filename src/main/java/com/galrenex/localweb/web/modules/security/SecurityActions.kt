/*
 * String action names used on the websocket by the security module: the first group names requests
 * that clients send, and the second names notifications that the server pushes.
 */
package com.galrenex.localweb.web.modules.security

object SecurityActions {
    // request
    const val GET_SECURITY_HISTORY = "security.getSecurityHistory" // 获取安防报警历史记录
    const val SET_SECURITY_SETTING = "security.setSecuritySetting" // 设置安防配置
    const val SET_SECURITY = "security.setSecurity" // 设置安防模式
    const val STOP_ALARM = "security.stopAlarm" // 停止报警命令
    const val PREVIEW_SECURITY_AUDIO = "security.previewSecurityAudio" // 预览安防音频

    // notify
    const val SECURITY_TYPE_NOTIFY = "security.securityTypeNotify"
    const val SECURITY_ALARM_NOTIFY = "security.securityAlarmNotify"
    const val SECURITY_SETTING_NOTIFY = "security.securitySettingNotify"
}
