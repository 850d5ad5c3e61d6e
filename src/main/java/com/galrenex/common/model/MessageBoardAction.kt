/*
 * NotifyFormAction whose form is always MESSAGE_BOARD, carrying a possibly null RemindMessage.
 */
package com.galrenex.common.model

import com.galrenex.common.repository.message_center.RemindMessage

data class MessageBoardAction(val remindMessage: RemindMessage?) : NotifyFormAction {
    override val form: NotifyForm = NotifyForm.MESSAGE_BOARD
}
