/*
 * Response body whose "scenes" field Gson reads into a SceneData list, which starts empty before
 * parsing.
 */
package com.galrenex.common.repository.thermostat.api

import com.galrenex.common.http.base.BaseResponse
import com.google.gson.annotations.SerializedName
import com.galrenex.common.repository.thermostat.api.SceneData

class ThermostatSceneResponse: BaseResponse() {
    @SerializedName("scenes")
    var scenes: List<SceneData> = emptyList()
}
