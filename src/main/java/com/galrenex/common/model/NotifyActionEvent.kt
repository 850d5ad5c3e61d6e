/*
 * Pairs a NotifyFormAction with a possibly null DndNotifyType.
 */
package com.galrenex.common.model

data class NotifyActionEvent(
    val notifyType: DndNotifyType?,
    val action: NotifyFormAction
)
