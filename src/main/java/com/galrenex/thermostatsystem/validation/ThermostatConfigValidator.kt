package com.galrenex.thermostatsystem.validation

import com.galrenex.common.model.ThermostatRoomType

fun requireDevicePresentOrAllowed(deviceId: String, allowMissing: Boolean) {
    // Passes only when missing devices are allowed; deviceId is used just for the message.
    require(allowMissing) { "Device unavailable: $deviceId" }
}

fun requireValidRoomTypeTransition(
    existingType: ThermostatRoomType,
    requestedType: ThermostatRoomType
) {
    // Either both types are TRV or neither is: moving into or out of TRV fails, while changes
    // among other types pass.
    require((existingType == ThermostatRoomType.TRV) == (requestedType == ThermostatRoomType.TRV)) {
        "TRV room type cannot be changed"
    }
}
