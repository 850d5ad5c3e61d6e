/*
 * Gson-mapped node id reply; matterNodeId stays an empty string when absent.
 */
package com.galrenex.matterhub.requests

import com.galrenex.common.http.base.BaseResponse
import com.google.gson.annotations.SerializedName

class NodeIdResponse (
) : BaseResponse() {
    @SerializedName("matterNodeId")
    val matterNodeId : String = ""
}
