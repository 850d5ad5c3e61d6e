/*
 * Non-suspending wrapper that passes the online status unchanged to the activity's initInfoBlock2.
 */
package com.galrenex.nspanelpro.ui.details.water_value

import com.galrenex.common.manager.device.DeviceStatusManager

/** 初始化信息块2。 */
internal fun SmartWaterValue7048Activity.initInfoBlock2Job(status: DeviceStatusManager.OnlineStatus) {
    initInfoBlock2(status)
}
