/*
 * The forms a notification can take; each NotifyFormAction reports one.
 */
package com.galrenex.common.model

enum class NotifyForm {
    BANNER,
    STRONG_REMIND,
    SOUND,
    LIGHT_SCREEN,
    MESSAGE_BOARD
}
