package com.galrenex.common.repository.security

import com.galrenex.common.db.entity.SecurityLogEntity
import com.galrenex.common.manager.security.api.device_history.Request
import com.galrenex.common.manager.security.api.device_history.SecurityLog

/**
 * Entity 转 SecurityLog。
 */
fun SecurityLogEntity.toSecurityLog(): SecurityLog {
    // The type and opsTime fields are copied as they stand; the three device fields are regrouped
    // into the nested request.
    return SecurityLog(
        type = type,
        opsTime = opsTime,
        request = Request(deviceid, deviceName, defenceName)
    )
}

/**
 * SecurityLog 转 Entity。
 */
fun SecurityLog.toEntity(synced: Boolean = false): SecurityLogEntity {
    // The synced flag defaults to false, so an entity built without it counts as not yet synced.
    return SecurityLogEntity(
        type = type,
        opsTime = opsTime,
        deviceid = request.deviceid,
        deviceName = request.deviceName,
        defenceName = request.defenceName,
        synced = synced
    )
}
