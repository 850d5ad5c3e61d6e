/*
 * Response extending BaseResponse with a data list of SceneItem that starts empty before parsing.
 */
package com.galrenex.common.repository.thermostat.api

import com.galrenex.common.http.base.BaseResponse
import com.galrenex.common.repository.thermostat.api.SceneItem

class UpdateThermostatSceneListResponse : BaseResponse() {
    var data: List<SceneItem> = emptyList()
}
