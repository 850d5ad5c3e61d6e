/*
 * Holds one message entry. trigTime defaults to the creation time in milliseconds, and level
 * defaults to NORMAL.
 */
package com.galrenex.common.repository.message_center

data class MessageInfo(
    val title: String,
    val type: NotificationType,
    val description: String? = null,
    val trigTime: Long? = System.currentTimeMillis(),
    val leftIconKey: String? = null,
    var rightIconKey: String? = null,
    val level: MessageLevel = MessageLevel.NORMAL,
    val payload: MessagePayload? = null
)
