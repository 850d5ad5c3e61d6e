/*
 * Returns the entity when it is non-null and deviceId is in visibleUiIds or equals
 * StaticDataManager.getDeviceID(); otherwise returns null.
 */
package com.galrenex.common.repository

import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.static_message.StaticDataManager

internal fun filterInScreenDevice(deviceId: String,entity:DeviceEntity?,visibleUiIds:List<String>): DeviceEntity? {
    return if (entity != null && (visibleUiIds.contains(deviceId)||deviceId== StaticDataManager.getDeviceID())) {
        entity
    } else {
        null
    }
}
