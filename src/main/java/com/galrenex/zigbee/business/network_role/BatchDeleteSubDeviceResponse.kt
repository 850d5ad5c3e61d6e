/*
 * HTTP response model extending BaseResponse that carries a list of deleted device ID strings,
 * empty by default.
 */
package com.galrenex.zigbee.business.network_role

import com.galrenex.common.http.base.BaseResponse

class BatchDeleteSubDeviceResponse : BaseResponse() {
    val deletedDeviceIdList: List<String> = emptyList()

    override fun toString(): String {
        return "BatchDeleteSubDeviceResponse(deletedDeviceIdList=$deletedDeviceIdList)"
    }
}
