package com.galrenex.localweb.web.modules.security.protocol

import com.galrenex.common.model.BuzzerAlarm
import com.galrenex.common.model.Operation
import com.galrenex.common.model.SecuritySetting
import com.galrenex.common.model.VoiceAlert

/*
 * Security 协议转换器
 *
 * 本文件负责新旧 Security 协议之间的兼容和转换：
 * 旧协议使用 operation.buzzerAlarm 字段，新协议使用 operation.voiceAlert 字段。
 */

/**
 * 判断当前模式应该使用哪种告警协议（buzzerAlarm 还是 voiceAlert）
 *
 * @param setting 安防设置
 * @return true 表示应该使用新协议 voiceAlert，false 使用旧协议 buzzerAlarm
 */
internal fun detectCloudProtocol(setting: SecuritySetting?): Boolean? {
    val operation = setting?.operation ?: return null

    // voiceAlert wins when both fields are present; null means neither is set or the operation is
    // missing.
    return when {
        operation.voiceAlert != null -> true   // 有 voiceAlert 字段，使用新协议
        operation.buzzerAlarm != null -> false // 有 buzzerAlarm 字段，使用旧协议
        else -> null                           // 都为空，无法判断
    }
}

/**
 * 将旧版本的 buzzerAlarm 转换为新版本的 voiceAlert
 *
 * 仅当 voiceAlert 和 criticalAlert 均为空且存在 buzzerAlarm 时进行转换。
 *
 * @param setting 包含旧版本协议数据的安防设置
 * @return 转换后的安防设置（使用 voiceAlert 字段）
 */
internal fun convertToNewProtocol(setting: SecuritySetting): SecuritySetting {
    val operation = setting.operation

    return when {
        // An existing voiceAlert or criticalAlert is left untouched, so a buzzerAlarm is never
        // converted over new-protocol data.
        operation.voiceAlert != null || operation.criticalAlert != null -> setting
        else -> {
            val oldAlert = operation.buzzerAlarm ?: return setting
            // buzzerAlarm is cleared so the result carries only the new field; enabled is dropped
            // because VoiceAlert is built without it.
            setting.copy(
                operation = operation.copy(
                    buzzerAlarm = null,
                    voiceAlert = VoiceAlert(
                        mode = oldAlert.mode,
                        fileName = oldAlert.fileName,
                        volume = oldAlert.volume,
                        duration = oldAlert.duration
                    )
                )
            )
        }
    }
}

/**
 * 将新版本的 voiceAlert 转换为旧版本的 buzzerAlarm
 *
 * @param setting 使用 voiceAlert 字段的安防设置
 * @return 同时包含两个字段的安防设置（兼容新旧协议）
 */
internal fun convertToOldProtocol(setting: SecuritySetting): SecuritySetting {
    val operation = setting.operation

    val voiceAlert = operation.voiceAlert
    if (voiceAlert != null) {
        // The derived buzzerAlarm is always disabled, whatever the old value was; voiceAlert stays
        // in place, so both fields are present.
        val buzzerAlarm = BuzzerAlarm(
            test = false, // 保持关闭状态
            mode = voiceAlert.mode,
            fileName = voiceAlert.fileName,
            volume = voiceAlert.volume,
            duration = voiceAlert.duration
        )
        return setting.copy(
            operation = operation.copy(
                buzzerAlarm = buzzerAlarm
            )
        )
    }

    return setting
}

/**
 * 将 SecuritySetting 转换为兼容格式
 *
 * 同时填充 buzzerAlarm 和 voiceAlert 两个字段，确保新旧版本客户端都能正常读取。
 *
 * @param setting 原始安防设置
 * @return 兼容格式的安防设置（同时包含 buzzerAlarm 和 voiceAlert）
 */
internal fun toCompatibleFormat(setting: SecuritySetting): SecuritySetting {
    val operation = setting.operation
    // Without a voiceAlert the setting is returned unchanged, so a buzzerAlarm-only setting keeps
    // only the old field.
    val alert = operation.voiceAlert ?: return setting
    
    val buzzerAlarm = BuzzerAlarm(
        test = false, // 保持关闭状态
        mode = alert.mode,
        fileName = alert.fileName,
        volume = alert.volume,
        duration = alert.duration
    )

    // Same result as convertToOldProtocol: the buzzerAlarm is overwritten and disabled, and
    // voiceAlert and criticalAlert are written back unchanged.
    return setting.copy(
        operation = operation.copy(
            buzzerAlarm = buzzerAlarm,
            voiceAlert = alert,
            criticalAlert = operation.criticalAlert
        )
    )
}
