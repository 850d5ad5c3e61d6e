/*
 * Names the three states a room can be reported in.
 */
package com.galrenex.common.model

enum class RoomStatus {
    INVALID, OFFLINE, ONLINE
}
