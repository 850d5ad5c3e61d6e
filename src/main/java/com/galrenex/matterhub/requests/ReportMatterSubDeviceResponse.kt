/*
 * Gson-mapped reply of a sub-device report; thingList has one key-to-JSON map per item and is
 * empty when absent.
 */
package com.galrenex.matterhub.requests

import com.galrenex.common.http.base.BaseResponse
import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

class ReportMatterSubDeviceResponse : BaseResponse() {
    @SerializedName("thingList")
    val thingList: List<Map<String, JsonElement>> = emptyList()

}
