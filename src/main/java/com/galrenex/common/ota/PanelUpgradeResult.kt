/*
 * Result of a panel upgrade; by default the dialog is dismissed, with error code 0 and no reason.
 */
package com.galrenex.common.ota

data class PanelUpgradeResult(
    val success: Boolean,              // 升级成功/失败
    val needDismiss: Boolean = true,   // 是否需要隐藏弹窗（默认true）
    val errorCode: Int = 0,            // 错误码（0表示无错误）
    val reason: String? = null         // 失败原因描述
)
