/*
 * Notify action carrying a boolean status for the light screen form.
 */
package com.galrenex.common.model

data class LightScreenAction(val status:Boolean): NotifyFormAction{
    override val form = NotifyForm.LIGHT_SCREEN
}
