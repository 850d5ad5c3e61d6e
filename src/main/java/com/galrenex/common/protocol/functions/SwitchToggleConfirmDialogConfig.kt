/*
 * Holds the text, text size and optional image flags for a switch-toggle confirmation dialog.
 */
package com.galrenex.common.protocol.functions

data class SwitchToggleConfirmDialogConfig(
    val title: String,
    val cancelText: String,
    val confirmText: String,
    val descText: String,
    val descTextSize: Float,
    val showCloseImage: Boolean?,
    val showHeaderImage: Boolean?
)
