package com.galrenex.websocket.handler

import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.utils.JsonUtils
import org.json.JSONObject

internal suspend fun handleMessageCalibration(
    device: DeviceEntity,
    params: JSONObject?,
) {
    // Params must be non-null here; a null value throws before any calibration is applied.
    val map = JsonUtils.toMap(params!!)
    UpdateHandler.handleCalibration(device, map)
}
