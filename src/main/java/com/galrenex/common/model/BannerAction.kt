/*
 * Banner notification action for a related id; its form is always BANNER, and the triggering
 * device is optional.
 */
package com.galrenex.common.model

import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.db.entity.NotificationInfo

data class BannerAction(
    val relatedId: String,
    val notificationInfo: NotificationInfo,
    val triggerDevice: DeviceEntity ?= null,
) : NotifyFormAction {
    override val form: NotifyForm
        get() = NotifyForm.BANNER
}
