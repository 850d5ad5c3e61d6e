/*
 * Turns calibration params into a map for UpdateHandler.handleCalibration.
 */
package com.galrenex.websocket.handler

import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.utils.JsonUtils.toMap
import org.json.JSONObject

internal suspend fun calibrationTask(
    device: DeviceEntity,
    params: JSONObject?,
) {
    // A null params throws NullPointerException before any update.
    val map = params!!.toMap()
    UpdateHandler.handleCalibration(device, map)
}
