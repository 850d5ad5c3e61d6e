package com.galrenex.common.model

/**
 * 场景操作
 *
 * @property buzzerAlarm 蜂鸣器联动
 * @property delayArming 延迟布防/撤防
 * @property delayAlarm 延迟报警
 * @property voiceAlert 语音报警
 * @property criticalAlert 重要警报
 */
data class Operation(
    val buzzerAlarm: BuzzerAlarm?,
    val delayArming: DelayArming?,
    val delayAlarm: DelayAlarm?,
    val voiceAlert: VoiceAlert?,
    val criticalAlert: CriticalAlert?
)
