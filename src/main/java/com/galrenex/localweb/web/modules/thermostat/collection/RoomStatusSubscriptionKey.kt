/*
 * Keys room-status subscriptions; equality and hashing cover both system ID and type.
 */
package com.galrenex.localweb.web.modules.thermostat.collection

import com.galrenex.common.model.ThermostatRoomType

internal data class RoomStatusSubscriptionKey(
    val systemId: String,
    val type: ThermostatRoomType
)
