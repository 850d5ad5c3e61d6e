/*
 * Looks up the room being edited within a thermostat system draft by matching its id.
 */
package com.galrenex.nspanelpro.ui.viewmodel.thermostat_system

import com.galrenex.nspanelpro.models.ThermostatRoomDraft
import com.galrenex.nspanelpro.models.ThermostatSystemDraft

/**
 * Returns null when roomId is null or no room matches; with duplicate ids, the first room wins.
 */
internal fun findEditingRoom(roomId: String?, draft: ThermostatSystemDraft): ThermostatRoomDraft? =
    roomId?.let { id -> draft.thermostatRooms.find { it.id == id } }
