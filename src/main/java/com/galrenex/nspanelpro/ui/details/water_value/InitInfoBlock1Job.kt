/*
 * Non-suspending wrapper that passes the online status unchanged to the activity's initInfoBlock1.
 */
package com.galrenex.nspanelpro.ui.details.water_value

import com.galrenex.common.manager.device.DeviceStatusManager

/** 初始化信息块1。 */
internal fun SmartWaterValue7048Activity.initInfoBlock1Job(status: DeviceStatusManager.OnlineStatus) {
    initInfoBlock1(status)
}
