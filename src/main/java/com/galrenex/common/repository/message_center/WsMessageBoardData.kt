/*
 * Holds the text for a message board plus its reminder level and font size, defaulting to empty
 * text, NORMAL and MIDDLE.
 */
package com.galrenex.common.repository.message_center

data class WsMessageBoardData(
    val messageBoard: String = "",
    val remindMessage: RemindMessage = RemindMessage.NORMAL,
    val messageBoardFontSize: MessageBoardFontSize = MessageBoardFontSize.MIDDLE
){
}
