/*
 * Holds the decoded response body of a LAN control request as a map.
 */
package com.galrenex.ewelinklan

import com.galrenex.common.http.base.BaseResponse

class LanControlResponse: BaseResponse() {

    var data = mapOf<String, Any>()
}
