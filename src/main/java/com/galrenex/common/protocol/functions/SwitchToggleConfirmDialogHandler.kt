package com.galrenex.common.protocol.functions

/**
 * Lets a card ask for confirmation before its switch is toggled.
 */
interface SwitchToggleConfirmDialogHandler {
    /**
     * Check if a confirmation dialog should be shown before toggling.
     */
    fun shouldShowConfirmDialog(cardId: String): Boolean

    /**
     * Provide the configuration (title, text, etc.) for the confirmation dialog.
     */
    fun getConfirmationConfig(cardId: String, uiid: Int): SwitchToggleConfirmDialogConfig?
}
