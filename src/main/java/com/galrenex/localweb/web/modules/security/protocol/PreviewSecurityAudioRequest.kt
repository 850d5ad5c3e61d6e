package com.galrenex.localweb.web.modules.security.protocol

/**
 * 试听安防语音请求
 * 
 * @property buzzerAlarmJson 音频配置 JSON 字符串
 */
internal data class PreviewSecurityAudioRequest(
    val buzzerAlarmJson: String
)
