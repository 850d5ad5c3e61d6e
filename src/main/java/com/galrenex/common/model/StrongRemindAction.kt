/*
 * Bundles a notification with an optional related id and the device that triggered it, and always
 * reports the strong-remind notify form.
 */
package com.galrenex.common.model

import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.db.entity.NotificationInfo

data class StrongRemindAction(
    val relatedId: String? = null,
    val notificationInfo: NotificationInfo,
    /**
     * 触发动作的设备
     */
    val triggerDevice: DeviceEntity? = null,
) : NotifyFormAction {
    override val form = NotifyForm.STRONG_REMIND
}
