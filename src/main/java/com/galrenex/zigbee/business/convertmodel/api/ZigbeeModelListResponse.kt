/*
 * Reply body. modelUiidList stays null when absent and is passed on unchanged.
 */
package com.galrenex.zigbee.business.convertmodel.api

import com.galrenex.common.http.base.BaseResponse

class ZigbeeModelListResponse : BaseResponse() {
    var modelUiidList: List<ZigbeeModelInfo>? = null
}
