/*
 * Sends the system time zone list to web sessions, with one object per zone holding its id, offset
 * and Chinese and English area names.
 */
package com.galrenex.localweb.web.modules.sys.notifier

import com.galrenex.common.utils.TimeZoneUtil
import com.galrenex.localweb.web.WsSessionManager
import com.galrenex.localweb.web.modules.sys.SysActions
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * Unlike the other notifiers here, this body is not wrapped in catching, so an exception from the
 * list lookup or from notify reaches the caller.
 */
suspend fun timezoneInfoNotify(
    sessionId: String? = null
) {
    val timeZoneList = TimeZoneUtil.getSystemTimeZoneList()

    val timeZoneInfos = timeZoneList.map { info ->
        buildJsonObject {
            put("timeZone", info.timeZoneId)
            put("offset", info.zoneOffset)
            put("areaNameCn", info.areaNameCn)
            put("areaNameEn", info.areaNameEn)
        }
    }
    val json = buildJsonObject {
        put("timezoneInfos", JsonArray(timeZoneInfos))
    }

    WsSessionManager.notify(
        SysActions.TIME_ZONE_INFO_NOTIFY,
        json,
        false,
        sessionId = sessionId
    )
}
