/*
 * Holds the gateway lookup reply as loose JSON maps. gatewayInfo can only be set by Gson and is
 * null when absent; subDevicesInfo is empty when absent.
 */
package com.galrenex.matterhub.requests

import com.galrenex.common.http.base.BaseResponse
import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

class GetMatterSubDeviceResponse : BaseResponse() {
    @SerializedName("gatewayInfo")
    var gatewayInfo: Map<String, JsonElement>? = null // 使用嵌套类或 Map 存储动态数据
        private set

    @SerializedName("subDevicesInfo")
    val subDevicesInfo: List<Map<String, JsonElement>> = emptyList()

}
